/*
 * Creates an application from the scaling template, waits until it runs, then checks three views
 * of it against each other. The VM records in IrmStore that carry the application id give the
 * expected addresses. The topology call must report the same two VMs as GM::Instance resources,
 * each with an edge from Sg1. Every resource in the deployment report must carry a creation end
 * time in the engine's date format. Each matched address is removed from the expected list, so an
 * address reported twice or not made by the engine fails the test.
 */
package com.misator.ame.scalinggroup.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.misator.ame.TestStacks;
import com.misator.extern.irm.rpool.memory.IrmStore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * An application deployed over HTTP from a template with a scaling group, whose instances are VMs
 * that the engine made.
 */
public class ScalingGroupTopologyTest
{
    @Test
    public void theTopologyListsTheVmsOfTheGroup() throws Exception
    {
        TestStacks.start();
        String id = TestStacks.create("web-sg", TestStacks.SCALING_TEMPLATE);
        // waitFor stops at RUNNING or at CREATE_FAILED, so asserting RUNNING here makes a failed
        // creation fail at this point rather than as a wrong count further down.
        assertEquals("RUNNING", TestStacks.waitFor(id, "RUNNING", "CREATE_FAILED").get("instanceStatus").asText());
        List<String> addresses = new ArrayList<String>();
        // IrmStore.VMS is read under IrmStore.LOCK, the lock the other tests also hold when they
        // touch the store.
        synchronized (IrmStore.LOCK)
        {
            for (IrmStore.Vm vm : IrmStore.VMS.values())
            {
                if (id.equals(vm.appId))
                {
                    // Only the first NIC's address is collected, and that is the value the
                    // topology's Ip field is matched against.
                    addresses.add(vm.nics.get(0).ip);
                }
            }
        }
        assertEquals(2, addresses.size());

        // The JSON is left without its closing brace so each call can append fields, as the report
        // call does with its limit.
        String app = "{'userID':'1','instanceID':'" + id + "'";
        JsonNode topo = TestStacks.call("describeApplicationTopoResourceInfo", app + "}");
        assertEquals(2, topo.get("runningVms").asInt());
        JsonNode body = TestStacks.JSON.readTree(topo.get("templateBody").asText());
        assertEquals("GM::ScalingGroup", body.get("Resources").get("Sg1").get("Type").asText());
        String connections = body.get("Connections").toString();
        int vms = 0;
        for (Iterator<Map.Entry<String, JsonNode>> it = body.get("Resources").fields(); it.hasNext();)
        {
            Map.Entry<String, JsonNode> resource = it.next();
            if ("GM::Instance".equals(resource.getValue().get("Type").asText()))
            {
                vms++;
                // remove returns false for an address not in the list, and it drops a matched one
                // so the same address cannot match a second VM.
                assertTrue(resource.toString(), addresses.remove(resource.getValue().get("Ip").asText()));
                // The edge is matched as raw text of the serialised Connections, so it depends on
                // From coming before To with no spaces between fields.
                String edge = "\"From\":\"Sg1\",\"To\":\"" + resource.getKey() + "\"";
                assertTrue(connections, connections.contains(edge));
            }
        }
        assertEquals(2, vms);

        // The group's times are written as the engine writes its own.
        for (JsonNode resource : TestStacks.call("describeDeploymentReport", app + ",'limit':10}").get("resList"))
        {
            String end = resource.get("createEndTime").asText();
            // The accepted form is a four-digit year, then two-digit month, day, hour, minute and
            // second, with a space between date and time and no fraction or zone.
            assertTrue(resource.toString(), end.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        }
    }
}
