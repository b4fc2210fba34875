/*
 * Tests the VM template resource in two ways against the database made by TestDatabase. The first
 * test parses TEMPLATE for the stack row inserted once in start(). It creates the WebVm resource
 * through its factory, looks it up through the inner service by key and by physical id, reads its
 * topology, creates it again, and deletes it. The second test writes NIC, VM instance, disk,
 * command and software rows under the template id 'vt-rows', reads them back through
 * VmTemplateDBAccessor, and deletes them table by table. Both tests share the static service and
 * the database.
 */
package com.misator.ame.vmtemplate.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.misator.ame.TestDatabase;
import com.misator.ame.application.business.constants.DeploymentTemplate;
import com.misator.ame.application.business.constants.StackEnvironment;
import com.misator.ame.application.business.constants.TemplateResource;
import com.misator.ame.application.repository.StackDaoImpl;
import com.misator.ame.common.business.impl.InternalServiceFactory;
import com.misator.ame.deployment.itfc.common.StackResourceInfo;
import com.misator.ame.deployment.itfc.common.StackResourceStatus;
import com.misator.ame.deployment.itfc.stack.model.data.InstanceUserInfo;
import com.misator.ame.deployment.itfc.stack.model.data.StackInfo;
import com.misator.ame.deployment.itfc.stack.model.types.StackStatus;
import com.misator.ame.servicetemplate.business.impl.TemplateParseImpl;
import com.misator.ame.user.business.model.UserInfo;
import com.misator.ame.vmadapter.repository.db.model.CommandBean;
import com.misator.ame.vmadapter.repository.db.model.DiskBean;
import com.misator.ame.vmtemplate.itfc.VmTemplateInnerService;
import com.misator.ame.vmtemplate.repository.VmTemplateDBAccessor;
import com.misator.ame.vmtemplate.repository.db.model.VMTemplateBean;
import com.misator.ame.vmtemplate.repository.db.model.VMTemplateNicBean;
import com.misator.ame.vmtemplate.repository.db.model.VMTemplateSoftwareBean;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.wcc.framework.persistence.dao.DaoFactory;

/**
 * The VM template resource as a stack creation handles it: parsed from the service template,
 * created through its resource factory and the inner service, found, and deleted; and the rows
 * that VM creation and software installation keep under a template.
 */
public class VmTemplateInnerServiceTest
{
    /**
     * The resource key that the parser gives this entry is "Resources.WebVm". Unlike the other
     * test's fixture, NetworkID here is the instance '101' itself.
     */
    private static final String TEMPLATE = ("{'Resources':{'WebVm':{'Type':'GM::VmTemplate','Properties':{"
            + "'Name':'web','CPU':'2','Memory':'2048','OSType':'Linux','ComputerName':'web01',"
            + "'VmTemplateID':'vmtemplate-linux-1','Description':'web tier',"
            + "'Nics':[{'Name':'nic1','NetworkID':'101','Vlb':'false'}],"
            + "'Softwares':[{'PackageID':'p1','Name':'nginx','Description':'web server'}]}}}}").replace('\'', '"');

    private static VmTemplateInnerService service;

    @BeforeClass
    public static void start() throws Exception
    {
        TestDatabase.create();
        service = InternalServiceFactory.newService(VmTemplateInnerService.class);
        // The stack 'stack-vt' must exist before any test runs, because the factory and the
        // lookups find it by this id. Its user '1' matches the user set on the environment.
        StackInfo stack = new StackInfo("2026-12-01 10:00:00", null, "stack-vt", "app-vt");
        stack.setOrgID("org-vt");
        stack.setUserID("1");
        stack.setStackStatus(StackStatus.CREATE_IN_PROGRESS);
        stack.setResourcePic("web.png");
        stack.setInstanceUser(Arrays.asList(new InstanceUserInfo("1", "stack-vt")));
        // The stack row stores TEMPLATE as its template text.
        DaoFactory.getDaoObject(StackDaoImpl.class).insert(stack, TEMPLATE);
    }

    @Test
    public void aStackCreatesFindsAndDeletesItsVmTemplate() throws Exception
    {
        StackEnvironment env = new StackEnvironment();
        env.setStackId("stack-vt");
        env.setUserInfo(new UserInfo("1", "admin"));
        env.setValidateTemplate(true);
        // With validation on, the parsed result keys its resources by dotted path, so the WebVm
        // entry is found as "Resources.WebVm".
        DeploymentTemplate template = TemplateParseImpl.getInstance().analysis(TEMPLATE, env, null);
        TemplateResource webVm = template.getTResMap().get("Resources.WebVm");

        // createTemplateResource returns the physical id. The stored row is expected to be
        // CREATE_COMPLETE, keyed "Resources.WebVm", with the CPU text '2' stored as the number 2.
        String id = webVm.getFactory().createTemplateResource(webVm, template.getJson(), env, template.getTResMap());
        VMTemplateBean stored = new VmTemplateDBAccessor().select(id);
        assertEquals(StackResourceStatus.CREATE_COMPLETE.toString(), stored.getStatus());
        assertEquals("Resources.WebVm", stored.getResourceKey());
        assertEquals(2, stored.getCpu());
        assertEquals(1, service.getCountsByResourceId(id));

        StackResourceInfo byKey = service.getResourceByKey("stack-vt", null, "Resources.WebVm").get(0);
        assertEquals(id, byKey.getPhysicalResourceID());
        assertEquals(StackResourceStatus.CREATE_COMPLETE, byKey.getResourceStatus());
        // selectByPhysicalID is expected to report the resource type "GM::VmTemplate" for this id.
        StackResourceInfo byId = service.selectByPhysicalID("stack-vt", id);
        assertEquals(id, byId.getPhysicalResourceID());
        assertEquals("GM::VmTemplate", byId.getResourceType());
        // The id exists, but a lookup under another stack id is expected to give null.
        assertNull(service.selectByPhysicalID("stack-other", id));

        // The topology's resourceId is the key without its "Resources." prefix. Each software's
        // PackageID comes back as Id, with the Type "GM::Software" added.
        Map<String, Object> topo = service.getInsTopoInfoFromVMTemplate(id);
        assertEquals("WebVm", topo.get("resourceId"));
        assertTrue(topo.get("Nics").toString(), topo.get("Nics").toString().contains("\"nic1\""));
        assertTrue(topo.get("Softwares").toString(), topo.get("Softwares").toString()
                .contains("{\"Id\":\"p1\",\"Name\":\"nginx\",\"Type\":\"GM::Software\",\"Description\":\"web server\"}"));

        // A second create for the same resource is expected to return the existing id rather than
        // make a new template.
        assertEquals("a created template is kept on a retry", id,
                webVm.getFactory().createTemplateResource(webVm, template.getJson(), env, template.getTResMap()));

        // After the delete, both the count by id and the lookup by key are expected to come back
        // empty.
        service.delete(id, env, true, false);
        assertEquals(0, service.getCountsByResourceId(id));
        assertTrue(service.getResourceByKey("stack-vt", null, "Resources.WebVm").isEmpty());
    }

    @Test
    public void theRowsOfATemplateAreKeptAndRemovedTogether() throws Exception
    {
        // No template row is made for 'vt-rows'. Every row here is written and read by that
        // template id alone.
        VmTemplateDBAccessor db = new VmTemplateDBAccessor();
        try (Connection conn = DriverManager.getConnection(TestDatabase.URL, "ame", "ame");
                Statement statement = conn.createStatement())
        {
            // The NIC row starts with an empty private IP, which the update below replaces.
            statement.execute("insert into nic (vmtemplateid, nicname, portgroupname, privateip, mainnicflg) "
                    + "values ('vt-rows', 'nic1', 'pg-101', '', true)");
            // The software bean gets only the VM instance id 'vm-rows'. Yet it is expected to come
            // back under 'vt-rows', so this row links the two.
            statement.execute("insert into vminstance (vmid, vmtemplateid, vmname) values ('vm-rows', 'vt-rows', 'web-1')");
        }
        db.insertDisk(Arrays.asList(new DiskBean("vt-rows", "data", 20, true)));
        db.insertCommand(Arrays.asList(new CommandBean("vt-rows", "VMStartCommands", "start.sh")));
        db.updateNicPrivateIpByTemplateId("vt-rows", "127.20.0.9");
        VMTemplateSoftwareBean software = new VMTemplateSoftwareBean();
        software.setSoftWareId("sw-1");
        software.setVmInstancePhyId("vm-rows");
        software.setInstallCommands("install.sh");
        software.setPackageID("p1");
        db.saveVMSoftwareData(Arrays.asList(software));

        VMTemplateNicBean nic = db.getVMTemplateNicByTemplateId("vt-rows").get(0);
        assertEquals("nic1", nic.getNicName());
        assertEquals("127.20.0.9", nic.getPrivateIp());
        assertTrue(nic.isMainNicFlg());
        assertEquals("start.sh", db.getVMCommandByTemplateId("vt-rows").get(0).getCommandValue());
        VMTemplateSoftwareBean stored = db.getVMTemplateSoftwareByTemplateId("vt-rows").get(0);
        // The template id was never set on the saved bean, so it is expected to be filled in
        // through the VM instance row.
        assertEquals("the template of the VM", "vt-rows", stored.getVmTemplateId());
        assertEquals("install.sh", stored.getInstallCommands());
        assertEquals("p1", stored.getPackageID());

        // Each call deletes one kind of row. Then the NIC, command and software lists are expected
        // to be empty.
        db.deleteNicByTemplateId("vt-rows");
        db.deleteCommandByTemplateId("vt-rows");
        db.deleteSoftwareByTemplateId("vt-rows");
        db.deleteDiskByTemplateId("vt-rows");
        assertTrue(db.getVMTemplateNicByTemplateId("vt-rows").isEmpty());
        assertTrue(db.getVMCommandByTemplateId("vt-rows").isEmpty());
        assertTrue(db.getVMTemplateSoftwareByTemplateId("vt-rows").isEmpty());
    }
}
