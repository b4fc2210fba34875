/*
 * Tests the engine's recovery after a crash: a first engine runs in a child JVM, deploys an
 * application and stops it, and is then killed. The test marks the application as being started in
 * the shared database, starts an engine in this process through TestStacks, and expects it to
 * finish the start with both of the application's VMs running. The child talks to this test only
 * over HTTP on a free port, and both engines use the database that TestDatabase.create prepares
 * first.
 */
package com.misator.ame.application.business.impl.app;

import static org.junit.Assert.assertEquals;

import com.misator.ame.ServiceCall;
import com.misator.ame.TestDatabase;
import com.misator.ame.TestStacks;
import com.huawei.goku.driver.virtualres.business.vm.model.VmStatus;
import com.misator.extern.irm.rpool.memory.IrmStore;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The restart recovery: an engine deploys and stops an application and is killed while starting it
 * again; the next engine, whose stand-ins read back what the platform's servers kept, starts it.
 */
public class RebootAMEAppProccessImplTest
{
    @Test
    public void anApplicationLeftStartingIsStartedAfterARestart() throws Exception
    {
        TestDatabase.create();
        String base;
        List<String> command = new ArrayList<String>();
        // Port 0 lets the system pick a free port; the socket is closed at the end of this block,
        // before the child starts, so the child can bind it.
        try (ServerSocket free = new ServerSocket(0))
        {
            base = "http://127.0.0.1:" + free.getLocalPort() + "/";
            command.add(System.getProperty("java.home") + "/bin/java");
            command.add("-Dhttp.port=" + free.getLocalPort());
        }
        // Passed as system properties; the database setting points the child at the same database
        // this test reads and changes after the kill.
        for (String setting : new String[] {"site.csm=" + base, "site.fault=" + base, "start_vm_internal=0",
            "taskcenter.query.interval=1000", TestDatabase.URL_SETTING + "=" + TestDatabase.URL})
        {
            command.add("-D" + setting);
        }
        command.add("-cp");
        command.add(System.getProperty("java.class.path"));
        command.add("org.wcc.appServer.AppServer");
        // The child runs on this test's own classpath, and its output is thrown away so a full
        // pipe cannot block it.
        Process first = new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        String id;
        try
        {
            id = firstLife(base);
        }
        finally
        {
            // Runs even if the first life fails, so no child engine is left behind; it waits at
            // most 30 seconds for the process to end.
            first.destroyForcibly().waitFor(30, TimeUnit.SECONDS);
        }
        // The first engine left the application stopped; this makes it look as if the engine died
        // in the middle of starting it, which is the state the recovery picks up.
        TestDatabase.sql("update stack set stackstatus = 'START_IN_PROGRESS' where stackid = ?", id);

        TestStacks.start();
        // Also stops on START_FAILED, so a failed recovery ends the wait at once instead of
        // running out its time.
        assertEquals("RUNNING", TestStacks.waitFor(id, "RUNNING", "START_FAILED").get("instanceStatus").asText());
        int running = 0;
        // The VM map is shared with the engine running in this process, so it is read under the
        // store's lock.
        synchronized (IrmStore.LOCK)
        {
            for (IrmStore.Vm vm : IrmStore.VMS.values())
            {
                running += id.equals(vm.appId) && vm.status == VmStatus.running ? 1 : 0;
            }
        }
        assertEquals(2, running);
    }

    /**
     * The first engine deploys the application and stops it.
     *
     * @return the application's id
     */
    private static String firstLife(String base) throws Exception
    {
        // The child needs time to start: checkAppName is called every 500 ms until it answers, and
        // after 60 seconds the last connection error is thrown.
        long end = System.currentTimeMillis() + 60000;
        while (true)
        {
            try
            {
                call(base, "checkAppName", "{'appName':'up'}");
                break;
            }
            catch (IOException e)
            {
                if (System.currentTimeMillis() > end)
                {
                    throw e;
                }
                Thread.sleep(500);
            }
        }
        String id = call(base, "createServiceInstance", TestStacks.createRequest("restarted", TestStacks.TEMPLATE))
                .at("/instanceID");
        waitFor(base, id, "RUNNING");
        call(base, "stopServiceInstance", "{'userID':'1','instanceNum':'" + id + "'}");
        // "STOPED" is the status as the service spells it; waitFor compares exactly.
        waitFor(base, id, "STOPED");
        return id;
    }

    private static ServiceCall call(String base, String method, String json) throws Exception
    {
        // Every single quote becomes a double quote, in the request from TestStacks.createRequest
        // too, to make valid JSON.
        return ServiceCall.postTo(base, "IApplicationService", method, json.replace('\'', '"'));
    }

    private static void waitFor(String base, String id, String status) throws Exception
    {
        // Sleeps before each query and gives up after 120 seconds; the assertion then reports the
        // last status seen.
        long end = System.currentTimeMillis() + 120000;
        String now = null;
        while (!status.equals(now) && System.currentTimeMillis() < end)
        {
            Thread.sleep(500);
            now = call(base, "describeServiceInstance", "{'userID':'1','instanceNum':'" + id + "'}")
                    .at("/serviceInstanceList/0/instanceStatus");
        }
        assertEquals(status, now);
    }
}
