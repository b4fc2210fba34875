/*
 * Checks that CompressHelp gives back the same text after compressing and decompressing, and finds
 * the size window in which isNeedCompress answers true.
 */
package com.misator.ame.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CompressHelpTest
{
    @Test
    public void compressedBodyComesBackWhole()
    {
        StringBuilder body = new StringBuilder();
        // Appends short repetitive JSON-like entries until the text passes 130 KiB, which lies
        // inside the window and compresses well.
        for (int i = 0; body.length() < 130 * 1024; i++)
        {
            body.append("{\"vm\":").append(i).append(",\"status\":\"running\"},");
        }
        String text = body.toString();
        assertTrue(CompressHelp.isNeedCompress(text));

        String compressed = CompressHelp.compressString(text);
        assertTrue(compressed.length() < text.length());
        assertEquals(text, CompressHelp.decompressString(compressed));
    }

    @Test
    public void onlyBodiesBetween128KAnd1MAreCompressed()
    {
        // Null and 128 KiB minus one fall below the window, exactly 1 MiB is inside, and 1 MiB
        // plus one is above it, where decompressString also gives null.
        assertFalse(CompressHelp.isNeedCompress(null));
        assertFalse(CompressHelp.isNeedCompress(repeat(128 * 1024 - 1)));
        assertTrue(CompressHelp.isNeedCompress(repeat(1024 * 1024)));
        assertFalse(CompressHelp.isNeedCompress(repeat(1024 * 1024 + 1)));
        assertNull(CompressHelp.decompressString(repeat(1024 * 1024 + 1)));
    }

    private static String repeat(int length)
    {
        return "x".repeat(length);
    }
}
