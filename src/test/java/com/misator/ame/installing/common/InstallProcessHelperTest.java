/*
 * Checks that a command writing 70000 bytes to standard error still finishes, and that its output
 * is only "done".
 */
package com.misator.ame.installing.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Commands run on the engine's machine.
 */
public class InstallProcessHelperTest
{
    @Test
    public void aCommandWritingMuchToStandardErrorEnds() throws Exception
    {
        InstallProcessHelper.Result result = InstallProcessHelper.runCommand(
                new String[] {"sh", "-c", "head -c 70000 /dev/zero | tr '\\0' e >&2; echo done"}, 20);
        assertEquals("done", result.getOutput());
    }
}
