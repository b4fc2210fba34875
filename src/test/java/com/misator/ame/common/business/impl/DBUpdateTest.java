/*
 * Checks that a stack output delete failing against an unreachable database is kept and replayed
 * by DBUpdate.updateDb until it succeeds. The database URL is switched through the system property
 * named by TestDatabase.URL_SETTING, and the same DAO instance is used against the unreachable
 * address and later the real one.
 */
package com.misator.ame.common.business.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.misator.ame.TestDatabase;
import com.misator.ame.application.repository.StackOutputDaoImpl;
import com.misator.ame.deployment.itfc.stack.model.data.OutputInfo;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.wcc.framework.persistence.access.operator.DBOperatorException;

public class DBUpdateTest
{
    @BeforeClass
    public static void database() throws Exception
    {
        TestDatabase.create();
    }

    @Test
    public void failedDeleteIsKeptAndRetriedUntilTheDatabaseTakesIt() throws Exception
    {
        StackOutputDaoImpl outputs = new StackOutputDaoImpl();
        outputs.insert("stack-retry", Arrays.asList(new OutputInfo("site", "url", "http://127.0.0.1/")));

        // No database answers at this address, so the delete below throws.
        System.setProperty(TestDatabase.URL_SETTING, "jdbc:postgresql://127.0.0.1:1/ame_test");
        try
        {
            outputs.delete("stack-retry", true);
            fail("the delete reached a database that is down");
        }
        catch (DBOperatorException e)
        {
            // kept for retry
        }
        // This retry still runs against the unreachable address, so the output row is still there
        // after the URL is restored.
        DBUpdate.updateDb();
        System.setProperty(TestDatabase.URL_SETTING, TestDatabase.URL);
        assertEquals(1, outputs.select("stack-retry").size());

        // With the real database back, the kept delete goes through and the output is gone.
        DBUpdate.updateDb();
        assertTrue(outputs.select("stack-retry").isEmpty());
    }
}
