/*
 * Submits five creates with faulty or incomplete templates in deploy, each a variant of
 * TestStacks.TEMPLATE made by text replacement, and the tests then wait on their outcomes. They
 * check each failure's status, English reason and task center error code. They also check that a
 * repair succeeds once the resource manager gains the missing VM template, and that repairing a
 * template whose output cannot be resolved fails again while keeping the VMs already made. A
 * further test checks that create refuses a bad name or description.
 */
package com.misator.ame.application.service;

import static com.misator.ame.TestStacks.call;
import static com.misator.ame.TestStacks.post;
import static com.misator.ame.TestStacks.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.goku.taskcenter.common.TaskCenterTaskStatus;
import com.huawei.goku.taskcenter.model.TaskCenterTaskInfo;
import com.misator.ame.ServiceCall;
import com.misator.ame.TestStacks;
import com.misator.extern.irm.rpool.memory.IrmStore;

import java.util.HashSet;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Applications whose deployment fails, and their repair, over HTTP.
 */
public class ApplicationRepairTest
{
    /**
     * Create answers kept from deploy, each read later for its instanceID and taskId.
     */
    private static JsonNode unknownVmTemplate;

    private static JsonNode noVmTemplate;

    private static JsonNode badOutput;

    private static JsonNode unknownNetwork;

    /**
     * Uses a VM template for db that the resource manager offers only after the repair test
     * changes its template setting.
     */
    private static JsonNode dbTemplateLater;

    @BeforeClass
    public static void deploy() throws Exception
    {
        TestStacks.start();
        // The db VM has no NIC eth9, so its output cannot be resolved.
        badOutput = call("createServiceInstance", TestStacks.createRequest("bad-output",
                TestStacks.TEMPLATE.replace("Nics.DefaultNic.IP", "Nics.eth9.IP")));
        // Every VM names a VM template the resource manager lacks, and the failure reason names
        // web.
        unknownVmTemplate = call("createServiceInstance", TestStacks.createRequest("no-image",
                TestStacks.TEMPLATE.replace("vmtemplate-linux-1", "vmtemplate-solaris-9")));
        // Points the port group at an unknown network id, so the port group net1 cannot be found.
        unknownNetwork = call("createServiceInstance", TestStacks.createRequest("no-network",
                TestStacks.TEMPLATE.replace("\"NetworkID\":\"101\"", "\"NetworkID\":\"999\"")));
        // The resource manager lacks the VM template of the db VM until the repair.
        dbTemplateLater = call("createServiceInstance", TestStacks.createRequest("db-later", TestStacks.TEMPLATE
                .replace("\"db\",\"VmTemplateID\":\"vmtemplate-linux-1\"", "\"db\",\"VmTemplateID\":\"vmtemplate-linux-2\"")));
        // A template with a network but no VM at all.
        noVmTemplate = call("createServiceInstance", TestStacks.createRequest("no-vm",
                "{\"Resources\":{\"Net1\":{\"Type\":\"GM::Network\",\"Properties\":{\"Name\":\"net1\"}}}}"));
    }

    @Test
    public void createRefusesAnInvalidNameOrDescription() throws Exception
    {
        // A name with a space and an exclamation mark is refused with code 5100002.
        ServiceCall badName = post("createServiceInstance", TestStacks.createRequest("web app!", TestStacks.TEMPLATE));
        assertEquals(500, badName.status);
        assertTrue(badName.text, badName.text.contains("5100002"));

        // A description of 1025 characters, inserted before userID, is refused with the same code.
        String longDescription = TestStacks.createRequest("web-long", TestStacks.TEMPLATE)
                .replace("'userID'", "'description':'" + "d".repeat(1025) + "','userID'");
        ServiceCall badDescription = post("createServiceInstance", longDescription);
        assertEquals(500, badDescription.status);
        assertTrue(badDescription.text, badDescription.text.contains("5100002"));
    }

    @Test
    public void aTemplateThatCannotBeDeployedFailsTheApplication() throws Exception
    {
        String id = unknownVmTemplate.get("instanceID").asText();
        // Passing RUNNING as the other status ends the wait if the create succeeds instead, and
        // the next assertion then fails.
        JsonNode app = waitFor(id, "CREATE_FAILED", "RUNNING");
        assertEquals("CREATE_FAILED", app.get("instanceStatus").asText());
        assertEquals("The VM template of web does not exist.", app.get("stackStatusReason").get("en_US").asText());
        // The task fails with error code 5102737, and the failed application leaves no entry in
        // the resource manager.
        TaskCenterTaskInfo task = TestStacks.waitForTask(unknownVmTemplate.get("taskId").asLong());
        assertEquals(TaskCenterTaskStatus.FAILED, task.getStatus());
        assertEquals("5102737", task.getErrorCode());
        synchronized (IrmStore.LOCK)
        {
            assertFalse(IrmStore.APPS.containsKey(id));
        }

        // Each failure carries its own English reason, and the missing port group has task error
        // code 5102809.
        JsonNode noVm = waitFor(noVmTemplate.get("instanceID").asText(), "CREATE_FAILED", "RUNNING");
        assertEquals("The template does not contain any VM template.",
                noVm.get("stackStatusReason").get("en_US").asText());

        JsonNode noNetwork = waitFor(unknownNetwork.get("instanceID").asText(), "CREATE_FAILED", "RUNNING");
        assertEquals("CREATE_FAILED", noNetwork.get("instanceStatus").asText());
        assertEquals("Port group net1 was not found.", noNetwork.get("stackStatusReason").get("en_US").asText());
        assertEquals("5102809", TestStacks.waitForTask(unknownNetwork.get("taskId").asLong()).getErrorCode());
    }

    @Test
    public void repairDeploysWhatTheResourceManagerLackedAtCreate() throws Exception
    {
        String id = dbTemplateLater.get("instanceID").asText();
        assertEquals("The VM template of db does not exist.",
                waitFor(id, "CREATE_FAILED", "RUNNING").get("stackStatusReason").get("en_US").asText());

        // The setting names the VM templates the resource manager offers; adding
        // vmtemplate-linux-2 lets the repair deploy db.
        System.setProperty("irm.vm.templates", "vmtemplate-linux-1,vmtemplate-linux-2");
        JsonNode repair = call("repairServiceInstance", "{'userID':'1','appId':'" + id + "'}");
        assertEquals(TaskCenterTaskStatus.SUCCESS, TestStacks.waitForTask(repair.get("taskId").asLong()).getStatus());
        // After a successful repair task the application runs with both of its VMs.
        assertEquals("RUNNING", waitFor(id, "RUNNING", "REPAIR_FAILED").get("instanceStatus").asText());
        assertEquals(2, irmVms(id).size());
    }

    @Test
    public void repairDeploysTheStoredTemplateAgainAndKeepsWhatWasCreated() throws Exception
    {
        String id = badOutput.get("instanceID").asText();
        // Both VMs exist even though the create failed, because the failure came from resolving an
        // output.
        JsonNode failed = waitFor(id, "CREATE_FAILED", "RUNNING");
        assertEquals("Resolving an output of the application failed.",
                failed.get("stackStatusReason").get("en_US").asText());
        Set<String> vms = irmVms(id);
        assertEquals(2, vms.size());

        // An unknown app id is refused inside the reply with result 5102001 rather than by an HTTP
        // error.
        assertEquals(5102001, call("repairServiceInstance", "{'userID':'1','appId':'none'}").get("result").asInt());
        // The repair is accepted with result 0 but deploys the same stored template, so the output
        // fails again: the task fails with 5102744 and the status becomes REPAIR_FAILED.
        JsonNode repair = call("repairServiceInstance", "{'userID':'1','appId':'" + id + "'}");
        assertEquals(0, repair.get("result").asInt());
        TaskCenterTaskInfo task = TestStacks.waitForTask(repair.get("taskId").asLong());
        assertEquals(TaskCenterTaskStatus.FAILED, task.getStatus());
        assertEquals("5102744", task.getErrorCode());
        assertEquals("REPAIR_FAILED", TestStacks.describe(id).get("instanceStatus").asText());
        // The VMs that were deployed are kept, not deployed again.
        assertEquals(vms, irmVms(id));
    }

    private static Set<String> irmVms(String appId)
    {
        // Ids of the VMs the resource manager holds for the app, read under the store lock and
        // kept as a set so that the ids before and after the repair compare regardless of order.
        Set<String> ids = new HashSet<String>();
        synchronized (IrmStore.LOCK)
        {
            for (IrmStore.Vm vm : IrmStore.VMS.values())
            {
                if (appId.equals(vm.appId))
                {
                    ids.add(vm.id);
                }
            }
        }
        return ids;
    }
}
