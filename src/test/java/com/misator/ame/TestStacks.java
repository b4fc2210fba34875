package com.misator.ame;

import static org.junit.Assert.fail;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.huawei.goku.taskcenter.model.TaskCenterTaskInfo;
import com.huawei.goku.taskcenter.model.request.TCApplyTaskRequest;
import com.huawei.goku.taskcenter.model.request.TCQueryTaskInfoRequest;
import com.huawei.goku.taskcenter.service.ITaskCenterService;
import com.misator.ame.application.repository.StackDaoImpl;
import com.misator.ame.deployment.EngineStartUp;
import com.misator.ame.deployment.itfc.stack.model.data.InstanceUserInfo;
import com.misator.ame.deployment.itfc.stack.model.data.StackInfo;
import com.misator.ame.deployment.itfc.stack.model.types.StackStatus;

import java.util.Arrays;
import java.util.List;

import org.wcc.framework.business.service.ServiceProxyFactory;
import org.wcc.framework.persistence.dao.DaoFactory;

/**
 * Applications deployed through the engine's HTTP services, for the tests: the smallest service
 * template that deploys two VMs, and the calls and waits around it; and applications stored
 * straight in the database.
 */
public final class TestStacks
{
    /**
     * Two VMs (web and db, one VM template each) on one network of the resource manager, with their
     * addresses as outputs.
     */
    public static final String TEMPLATE = ("{'Resources':{"
            + "'Net1':{'Type':'GM::Network','Properties':{'Name':'net1','NetworkID':'101'}},"
            + vmTemplate("Tpl1", "web") + vmTemplate("Tpl2", "db")
            + "'Vm1':{'Type':'GM::Instance','Properties':{'Name':'web1','VmTemplateID':{'Ref':['Tpl1','PhysicalID']}}},"
            + "'Vm2':{'Type':'GM::Instance','Properties':{'Name':'db1','VmTemplateID':{'Ref':['Tpl2','PhysicalID']}}}},"
            + "'Connections':[{'From':'Tpl1','To':'Net1'},{'From':'Tpl2','To':'Net1'}],"
            + "'Outputs':{'WebIp':{'Value':{'Ref':['Vm1','PrivateIp']}},"
            + "'DbIp':{'Value':{'Ref':['Vm2','Nics.DefaultNic.IP']}}}}").replace('\'', '"');

    /**
     * The web VM template of TEMPLATE made the VMs of a scaling group, two of them (one to three).
     */
    public static final String SCALING_TEMPLATE = ("{'Resources':{"
            + "'Net1':{'Type':'GM::Network','Properties':{'Name':'net1','NetworkID':'101'}},"
            + vmTemplate("Tpl1", "web")
            + "'Sg1':{'Type':'GM::ScalingGroup','Properties':{'Name':'websg','MinSize':1,'MaxSize':3,"
            + "'DesiredCapacity':2,'Cooldown':5,'VmTemplateID':{'Ref':['Tpl1','PhysicalID']}}}},"
            + "'Connections':[{'From':'Tpl1','To':'Net1'}]}").replace('\'', '"');

    public static final ObjectMapper JSON = new ObjectMapper();

    private static final long TIMEOUT_MS = 120000;

    private static boolean started;

    private TestStacks()
    {
    }

    private static String vmTemplate(String key, String name)
    {
        return "'" + key + "':{'Type':'GM::VmTemplate','Properties':{'Name':'" + name + "','CPU':'1',"
                + "'Memory':'512','OSType':'Linux','ComputerName':'" + name + "','VmTemplateID':'vmtemplate-linux-1',"
                + "'Nics':[{'Name':'DefaultNic','NetworkID':{'Ref':['Net1','NetworkID']},'Vlb':'false'}]}},";
    }

    /**
     * Starts the engine with its start-up work done at once; VM starts are not paced and the task
     * center asks for progress every second.
     */
    public static synchronized void start() throws Exception
    {
        if (!started)
        {
            System.setProperty("start_vm_internal", "0");
            System.setProperty("taskcenter.query.interval", "1000");
            EngineStartUp.start();
            started = true;
        }
    }

    /**
     * POSTs the JSON (single quotes stand for double ones) to IApplicationService/method.
     */
    public static ServiceCall post(String method, String json) throws Exception
    {
        return ServiceCall.post("IApplicationService", method, json);
    }

    /**
     * A call of IApplicationService that must answer 200: its body.
     */
    public static JsonNode call(String method, String json) throws Exception
    {
        return post(method, json).expect(200).body;
    }

    /**
     * The request to create an application of this name from the template, as user 1 of org1.
     */
    public static String createRequest(String name, String template) throws Exception
    {
        ObjectNode request = JSON.createObjectNode().put("userID", "1").put("instanceName", name)
                .put("orgId", "org1").put("orgVDCId", "vdc1").put("serviceID", "svc1")
                .put("resourcePic", "web.png").put("templateBody", template);
        return JSON.writeValueAsString(request).replace('"', '\'');
    }

    /**
     * Creates an application of this name from the template; answers its id.
     */
    public static String create(String name, String template) throws Exception
    {
        return call("createServiceInstance", createRequest(name, template)).get("instanceID").asText();
    }

    /**
     * The application as describeServiceInstance gives it, or null when there is none.
     */
    public static JsonNode describe(String id) throws Exception
    {
        JsonNode list = call("describeServiceInstance", "{'userID':'1','instanceNum':'" + id + "'}")
                .get("serviceInstanceList");
        return list.size() == 0 ? null : list.get(0);
    }

    /**
     * Waits until the application is in one of the statuses (or gone, for "GONE") and answers it.
     */
    public static JsonNode waitFor(String id, String... statuses) throws Exception
    {
        List<String> wanted = Arrays.asList(statuses);
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        String last = null;
        while (System.currentTimeMillis() < end)
        {
            JsonNode app = describe(id);
            last = app == null ? "GONE" : app.get("instanceStatus").asText();
            if (wanted.contains(last))
            {
                return app;
            }
            Thread.sleep(500);
        }
        fail("application " + id + " is still " + last + ", not " + wanted);
        return null;
    }

    /**
     * Stores an application in the database as the engine keeps one, made on 2026-12-01 by the user,
     * who is its only user, with an empty template.
     */
    public static void store(String id, String name, String org, String user, StackStatus status) throws Exception
    {
        StackInfo stack = new StackInfo("2026-12-01 10:00:00", null, id, name);
        stack.setOrgID(org);
        stack.setUserID(user);
        stack.setStackStatus(status);
        stack.setResourcePic("web.png");
        stack.setInstanceUser(Arrays.asList(new InstanceUserInfo(user, id)));
        DaoFactory.getDaoObject(StackDaoImpl.class).insert(stack, "{}");
    }

    /**
     * The task center, as the engine finds it.
     */
    public static ITaskCenterService taskCenter()
    {
        return ServiceProxyFactory.lookup(ITaskCenterService.class);
    }

    /**
     * A new task of the task center, as the portal applies for one before it starts or stops all.
     */
    public static long applyTask()
    {
        return taskCenter().applyTask(new TCApplyTaskRequest("1"));
    }

    /**
     * Waits until the task center task has ended and answers it.
     */
    public static TaskCenterTaskInfo waitForTask(long taskId) throws Exception
    {
        TCQueryTaskInfoRequest query = new TCQueryTaskInfoRequest();
        query.setTaskId(taskId);
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        TaskCenterTaskInfo info = taskCenter().queryTaskInfo(query);
        while (!info.getStatus().isEnd() && System.currentTimeMillis() < end)
        {
            Thread.sleep(200);
            info = taskCenter().queryTaskInfo(query);
        }
        return info;
    }
}
