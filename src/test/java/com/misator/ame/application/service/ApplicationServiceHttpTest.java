/*
 * Runs against a started engine, seeds stack rows into the database with TestStacks.store, and
 * posts double-quoted JSON to IApplicationService. It checks listing with filters, sorting and
 * paging, the name check, the refusal of requests that ask for authorisation without a user, and
 * the refusal to stop a stack that is being deleted.
 */
package com.misator.ame.application.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.misator.ame.ServiceCall;
import com.misator.ame.TestDatabase;
import com.misator.ame.TestEngine;
import com.misator.ame.TestStacks;
import com.misator.ame.deployment.itfc.stack.model.types.StackStatus;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The engine started as the launcher starts it, called over HTTP.
 */
public class ApplicationServiceHttpTest
{
    @BeforeClass
    public static void start() throws Exception
    {
        TestEngine.start();
        // One RUNNING stack in its own organisation, so the first listing finds exactly one.
        TestStacks.store("stack-http", "web-http", "org-http", "1", StackStatus.RUNNING);
    }

    @Test
    public void applicationsAreListedFromTheDatabase() throws Exception
    {
        ServiceCall answer = post("describeServiceInstanceList",
                "{\"userID\":\"1\",\"orgIDList\":[\"org-http\"],\"firstResult\":1,\"maxResults\":10}");
        assertEquals(200, answer.status);
        assertTrue(answer.text, answer.text.contains("\"totalNum\":1"));
        assertTrue(answer.text, answer.text.contains("\"instanceName\":\"web-http\""));
    }

    @Test
    public void theListIsFilteredSortedAndPaged() throws Exception
    {
        // Three stacks in a separate organisation: two names contain shop in different case, and
        // two of the three belong to u1 and are RUNNING.
        String[][] stacks = {{"list-a", "Shop-East", "u1", "RUNNING"}, {"list-b", "shop-west", "u2", "STOPED"},
            {"list-c", "blog", "u1", "RUNNING"}};
        for (String[] each : stacks)
        {
            TestStacks.store(each[0], each[1], "org-list", each[2], StackStatus.valueOf(each[3]));
        }
        String list = "{\"userID\":\"1\",\"orgIDList\":[\"org-list\"],";
        // The filter SHOP matches both shop stacks regardless of case, and descending order on
        // stackname puts shop-west ahead of Shop-East.
        String byName = post("describeServiceInstanceList", list + "\"instanceName\":\"SHOP\","
                + "\"columnName\":\"stackname\",\"orderType\":\"DESC\",\"firstResult\":1,\"maxResults\":10}").text;
        assertTrue(byName, byName.contains("\"totalNum\":2"));
        assertTrue(byName, byName.indexOf("shop-west") < byName.indexOf("Shop-East"));

        // Status and creator combine: RUNNING and u1 leave list-a and list-c.
        String running = post("describeServiceInstanceList", list + "\"instanceStatus\":\"RUNNING\","
                + "\"createUserId\":\"u1\",\"firstResult\":1,\"maxResults\":10}").text;
        assertTrue(running, running.contains("\"totalNum\":2") && !running.contains("shop-west"));

        // firstResult acts as a page number: page 1 above shows the only row, and page 2 of size 2
        // over three stacks holds just the third, while totalNum still counts all three.
        String secondPage = post("describeServiceInstanceList", list + "\"firstResult\":2,\"maxResults\":2}").text;
        assertTrue(secondPage, secondPage.contains("\"totalNum\":3"));
        // Splitting on the instanceID key and subtracting one gives the number of rows on the
        // page.
        assertEquals(secondPage, 1, secondPage.split("\"instanceID\"").length - 1);
    }

    @Test
    public void aNameInUseIsRefused() throws Exception
    {
        // A name held by a stored stack is refused with status 500 and code 4820012, while a free
        // name answers resCode 0.
        ServiceCall taken = post("checkAppName", "{\"appName\":\"web-http\"}");
        assertEquals(500, taken.status);
        assertTrue(taken.text, taken.text.contains("4820012"));

        ServiceCall free = post("checkAppName", "{\"appName\":\"web-free\"}");
        assertEquals(200, free.status);
        assertTrue(free.text, free.text.contains("\"resCode\":\"0\""));
    }

    @Test
    public void aRequestWithoutAUserIsRefused() throws Exception
    {
        // With authorisation asked for but no userID, the request is refused with code 4810003 for
        // one organisation and for two.
        ServiceCall refused = post("describeServiceInstance",
                "{\"ifNeedAuthorize\":true,\"orgIDList\":[\"org-http\"],\"instanceNum\":\"stack-http\"}");
        assertEquals(500, refused.status);
        assertTrue(refused.text, refused.text.contains("4810003"));

        ServiceCall twoOrgs = post("describeServiceInstance",
                "{\"ifNeedAuthorize\":true,\"orgIDList\":[\"org-http\",\"org-list\"],\"instanceNum\":\"stack-http\"}");
        assertEquals(500, twoOrgs.status);
        assertTrue(twoOrgs.text, twoOrgs.text.contains("4810003"));
    }

    @Test
    public void aStackBeingDeletedIsNotStopped() throws Exception
    {
        // A stack stored as DELETE_IN_PROGRESS is refused a stop, and its database row keeps that
        // status.
        TestStacks.store("stack-deleting", "web-deleting", "org-deleting", "1", StackStatus.DELETE_IN_PROGRESS);
        ServiceCall refused = post("stopServiceInstance", "{\"userID\":\"1\",\"instanceNum\":\"stack-deleting\"}");
        assertEquals(500, refused.status);
        assertEquals("DELETE_IN_PROGRESS",
                TestDatabase.sql("select stackstatus from stack where stackid = ?", "stack-deleting"));
    }

    private static ServiceCall post(String method, String json) throws Exception
    {
        return ServiceCall.post("IApplicationService", method, json);
    }
}
