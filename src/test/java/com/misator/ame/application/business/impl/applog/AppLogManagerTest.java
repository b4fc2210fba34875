/*
 * Exercises the application log over HTTP through the shared ServiceCall helper. Logs are created
 * with recordAppLog, changed with updateAppLog and read back with describeAppLogList, while the
 * retention limit is checked directly on AppLogDaoImpl. Bodies are single-quoted JSON built by
 * string concatenation, so values passed to the helpers must not contain quotes. Each listing test
 * filters on its own application id, so its totals count only its own rows, but the retention test
 * counts every row in the table.
 */
package com.misator.ame.application.business.impl.applog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.misator.ame.ServiceCall;
import com.misator.ame.application.repository.AppLogDaoImpl;

import org.junit.Test;

/**
 * The application log as the portal records, updates and lists it (IApplicationService).
 */
public class AppLogManagerTest
{
    /**
     * Posts the body to the named method of IApplicationService; every call in this class goes
     * through here.
     */
    private static ServiceCall call(String method, String json) throws Exception
    {
        return ServiceCall.post("IApplicationService", method, json);
    }

    /**
     * Records a PROCESSING log for the application, fails the test unless the answer has status
     * 200, and returns the new log's index as text for later updates and lookups.
     */
    private static String record(String app, String operator, String type) throws Exception
    {
        ServiceCall recorded = call("recordAppLog", "{'appID':'" + app + "','operator':'" + operator
                + "','operationType':'" + type + "','status':'PROCESSING'}");
        assertEquals(recorded.toString(), 200, recorded.status);
        return recorded.at("/appLogIndex");
    }

    /**
     * Builds a describeAppLogList body: the conditions go inside searchCondition and the extra
     * text is appended after it, so a non-empty extra must begin with a comma, as in
     * ",'firstResult':2,'pageSize':2".
     */
    private static ServiceCall list(String conditions, String more) throws Exception
    {
        return call("describeAppLogList", "{'searchCondition':{" + conditions + "}" + more + "}");
    }

    @Test
    public void aLoggedOperationIsUpdatedAndListed() throws Exception
    {
        ServiceCall recorded = call("recordAppLog", "{'appID':'app-1','operator':'alice','operationType':'START_APP',"
                + "'status':'PROCESSING','detail':{'detailCN':'cn','detailEN':'started'},"
                + "'appObjects':[{'objectID':'vm-1','objectName':'web','type':'VM'}]}");
        assertEquals(recorded.toString(), 200, recorded.status);
        // The index is spliced unquoted into later bodies and parsed as a long in the retention
        // test, so it is a number.
        String index = recorded.at("/appLogIndex");

        ServiceCall updated = call("updateAppLog", "{'appLogIndex':" + index + ",'status':'FAILED',"
                + "'failReason':{'failReasonCN':'cn','failReasonEN':'vm down'}}");
        // The update answers with the index of the log it changed.
        assertEquals(updated.toString(), index, updated.at("/appLogIndex"));

        ServiceCall listed = list("'APPID':'app-1'", "");
        assertEquals(listed.toString(), "1", listed.at("/total"));
        assertEquals("START_APP", listed.at("/appLogs/0/operationType"));
        assertEquals("FAILED", listed.at("/appLogs/0/status"));
        assertEquals("vm down", listed.at("/appLogs/0/failReason/failReasonEN"));
        // the detail given at the start stays, the update did not name one
        assertEquals("started", listed.at("/appLogs/0/detail/detailEN"));
        assertEquals("vm-1", listed.at("/appLogs/0/appObjects/0/objectID"));
        // The start time is reported as text in the form yyyy-MM-dd HH:mm:ss, for example
        // 2000-01-01 00:00:00.
        assertTrue(listed.at("/appLogs/0/startTime").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void searchesNarrowByStatusOperatorAndTimeAndArePaged() throws Exception
    {
        record("app-2", "Bob", "STOP_APP");
        String done = record("app-2", "bobby", "START_APP");
        record("app-2", "carol", "START_APP");
        // Only bobby's START_APP log moves to SUCCESS; the other two stay PROCESSING.
        call("updateAppLog", "{'appLogIndex':" + done + ",'status':'SUCCESS'}");

        // The status is given in lower case and still matches the SUCCESS row, so the filter
        // ignores case.
        ServiceCall byStatus = list("'APPID':'app-2','STATUS':'success'", "");
        assertEquals(byStatus.toString(), "1", byStatus.at("/total"));
        assertEquals("bobby", byStatus.at("/appLogs/0/operator"));

        // BOB matches Bob and bobby but not carol, so the operator filter matches part of a name
        // in any case; ascending order on operatorName then puts Bob first.
        ServiceCall byOperator = list("'APPID':'app-2','OPERATOR':'BOB'",
                ",'columnName':'operatorName','orderType':'ASC'");
        assertEquals(byOperator.toString(), "2", byOperator.at("/total"));
        assertEquals("Bob", byOperator.at("/appLogs/0/operator"));

        // A start bound far in the past keeps all three logs, while an end bound at that same
        // instant keeps none.
        assertEquals("3", list("'APPID':'app-2','STARTTIME':'2000-01-01 00:00:00'", "").at("/total"));
        assertEquals("0", list("'APPID':'app-2','ENDTIME':'2000-01-01 00:00:00'", "").at("/total"));

        // Three logs with firstResult 2 and pageSize 2 leave one row on the page, while
        // recordAmount still reports all 3.
        ServiceCall secondPage = list("'APPID':'app-2'", ",'firstResult':2,'pageSize':2");
        assertEquals(secondPage.toString(), 1, secondPage.body.get("appLogs").size());
        assertEquals("3", secondPage.at("/pageResult/recordAmount"));

        // without an application nothing is searched
        assertNull(list("'OPERATOR':'bob'", "").at("/appLogs"));
    }

    @Test
    public void anUnknownLogIsNotUpdated() throws Exception
    {
        // No log has this index, so the update answers status 500 and the error text carries code
        // 5100007.
        ServiceCall updated = call("updateAppLog", "{'appLogIndex':999999,'status':'SUCCESS'}");
        assertEquals(500, updated.status);
        assertTrue(updated.toString(), updated.at("/error").contains("5100007"));
    }

    @Test
    public void theOldestLogsBeyondTheMaximumAreDeleted() throws Exception
    {
        // Four earlier logs give the trim older rows to remove.
        for (int i = 0; i < 4; i++)
        {
            record("app-3", "dave", "START_APP");
        }
        AppLogDaoImpl dao = new AppLogDaoImpl();
        // The count is taken before the newest log, so once that log is recorded the table holds
        // one row more than this limit.
        int before = dao.countALL();
        String newest = record("app-3", "dave", "STOP_APP");

        // Trimming to the earlier count removes one row, and it is not the newest: the STOP_APP
        // log just recorded is still found by its index.
        dao.deleteExceedAppLog(before);
        assertEquals(before, dao.countALL());
        assertEquals("STOP_APP", dao.select(Long.parseLong(newest)).getOperationType());
    }
}
