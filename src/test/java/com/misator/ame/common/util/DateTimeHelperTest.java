/*
 * Checks the time helper: the current UTC time it reports must lie within five seconds of the
 * local clock, and UTC strings must convert to epoch milliseconds and to the JVM's default zone.
 * Input it cannot read must give 0 or null. A time source set through the site.csm property that
 * refuses connections must also give 0 or null.
 */
package com.misator.ame.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.misator.ame.TestEngine;

import java.net.ServerSocket;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Times as the platform's time service gives and converts them.
 */
public class DateTimeHelperTest
{
    /**
     * Matches the strings the helper takes and returns, such as "2026-06-01 12:00:00".
     */
    private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    @BeforeClass
    public static void start() throws Exception
    {
        TestEngine.start();
    }

    @Test
    public void theTimeServiceGivesAndConvertsUtcTimes()
    {
        long now = System.currentTimeMillis();
        long served = DateTimeHelper.getLongByUtc(DateTimeHelper.getCurrentUTCTime());
        // Five seconds of slack covers the round trip and any small drift between the two clocks.
        assertTrue(served + " against " + now, Math.abs(served - now) < 5000);
        assertTrue(Math.abs(DateTimeHelper.getLongByCurrentUtcTime() - now) < 5000);
        // One minute after the epoch gives 60000 whatever the default zone is, so the string is
        // read as UTC.
        assertEquals(60000L, DateTimeHelper.getLongByUtc("1970-01-01 00:01:00"));

        LocalDateTime utc = LocalDateTime.of(2026, 6, 1, 12, 0, 0);
        // The expected text shifts the same instant from UTC into the default zone, so the check
        // holds on a machine in any zone.
        assertEquals(utc.atOffset(ZoneOffset.UTC).atZoneSameInstant(ZoneId.systemDefault()).format(FORMAT),
                DateTimeHelper.transformUTC2DST("2026-06-01 12:00:00"));
    }

    @Test
    public void whatTheServiceCannotAnswerComesBackEmpty() throws Exception
    {
        assertEquals(0L, DateTimeHelper.getLongByUtc("yesterday"));
        assertEquals(0L, DateTimeHelper.getLongByUtc(""));
        assertNull(DateTimeHelper.transformUTC2DST(null));

        String site = System.getProperty("site.csm");
        // The socket binds a free port and is closed when the block ends, so nothing should listen
        // at that address when the helper connects.
        try (ServerSocket closed = new ServerSocket(0))
        {
            System.setProperty("site.csm", "http://127.0.0.1:" + closed.getLocalPort());
        }
        try
        {
            assertNull(DateTimeHelper.getCurrentUTCTime());
            assertEquals(0L, DateTimeHelper.getLongByCurrentUtcTime());
        }
        finally
        {
            System.setProperty("site.csm", site);
        }
    }
}
