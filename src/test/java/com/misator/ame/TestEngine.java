package com.misator.ame;

import java.net.ServerSocket;

import org.wcc.appServer.AppServer;

/**
 * The engine started as the launcher starts it, on a free port of 127.0.0.1 where the peer
 * stand-ins answer too, over the tests' database; once per test JVM.
 */
public final class TestEngine
{
    private static String base;

    private TestEngine()
    {
    }

    /**
     * @return the base address of the services, e.g. http://127.0.0.1:40000/
     */
    public static synchronized String start() throws Exception
    {
        if (base == null)
        {
            TestDatabase.create();
            try (ServerSocket free = new ServerSocket(0))
            {
                base = "http://127.0.0.1:" + free.getLocalPort() + "/";
                System.setProperty("http.port", String.valueOf(free.getLocalPort()));
                System.setProperty("site.csm", base);
                System.setProperty("site.fault", base);
            }
            new AppServer().start();
        }
        return base;
    }
}
