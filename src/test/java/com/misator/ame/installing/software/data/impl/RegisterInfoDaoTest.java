/*
 * Uses RegisterInfoDao directly against the test database. A row is inserted, found by its exact
 * ID, updated, batch-selected and deleted. Bad input must raise InstallException with a given
 * error code.
 */
package com.misator.ame.installing.software.data.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.misator.ame.TestDatabase;
import com.misator.ame.common.exception.InstallException;
import com.misator.ame.installing.software.data.bean.RegisterInfo;

import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class RegisterInfoDaoTest
{
    @BeforeClass
    public static void database() throws Exception
    {
        TestDatabase.create();
    }

    @Test
    public void registeredPackageIsStoredUpdatedAndRemoved() throws Exception
    {
        RegisterInfoDao dao = new RegisterInfoDao();
        // The path is stored with its surrounding spaces trimmed, as the next check shows.
        dao.insert("sw-round-trip", " /packages/a.rpm ");

        // A prefix of the ID finds nothing, so select matches the whole ID.
        assertTrue(dao.select("sw-round").isEmpty());
        List<RegisterInfo> found = dao.select("sw-round-trip");
        assertEquals(1, found.size());
        assertEquals("/packages/a.rpm", found.get(0).getSoftwarePath());

        dao.update("sw-round-trip", "/packages/b.rpm");
        assertEquals("/packages/b.rpm", dao.batchSelect(Arrays.asList("sw-round-trip")).get(0).getSoftwarePath());

        dao.delete("sw-round-trip");
        assertTrue(dao.select("sw-round-trip").isEmpty());
    }

    @Test
    public void missingIdsAndRowsAreRefused() throws Exception
    {
        RegisterInfoDao dao = new RegisterInfoDao();
        // A null ID, an empty path, or an update of a missing row each raise their own code. An
        // empty batch just gives an empty list.
        assertRefused(401004, () -> dao.insert(null, "/p"));
        assertRefused(401001, () -> dao.insert("sw-no-path", ""));
        assertRefused(403004, () -> dao.update("sw-not-there", "/p"));
        assertTrue(dao.batchSelect(Arrays.<String>asList()).isEmpty());
    }

    private interface Call
    {
        void run() throws InstallException;
    }

    /**
     * Fails if the call returns normally or raises InstallException with another code. Unchecked
     * exceptions pass through and fail the test as errors.
     */
    private static void assertRefused(int code, Call call)
    {
        try
        {
            call.run();
            fail("no InstallException " + code);
        }
        catch (InstallException e)
        {
            assertEquals(code, e.getErrorCode());
        }
    }
}
