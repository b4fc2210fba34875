package com.misator.ame.deployment;

import com.misator.ame.TestEngine;

/**
 * The engine started as the launcher starts it, with the start-up work of DeploymentInit (timers,
 * restart recovery, config, task dispatching) run at once instead of a minute later, and once only.
 */
public final class EngineStartUp
{
    private static String base;

    private EngineStartUp()
    {
    }

    /**
     * @return the base address of the services
     */
    public static synchronized String start() throws Exception
    {
        if (base == null)
        {
            System.setProperty("appserver.initables", "");
            base = TestEngine.start();
            new InitDeploymentTask().run();
        }
        return base;
    }
}
