/*
 * Runs the upgrade tool's main against rows inserted straight into the software and
 * software_attribute tables, then checks which stored paths it shortens to file names. A Software
 * package's URL and a SubFilePath value lose their folders. A Script's URL and a Version value
 * keep theirs, although "9/0" contains a slash. A second run leaves the already bare name as it
 * is.
 */
package com.misator.ame.upgrade;

import static org.junit.Assert.assertEquals;

import com.misator.ame.TestDatabase;
import com.misator.ame.common.business.impl.DBHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.wcc.framework.persistence.access.operator.QueryOperator;
import org.wcc.framework.persistence.access.operator.UpdateOperator;

/**
 * The upgrade tool, run as its main runs, against stored packages and attachments.
 */
public class AmeUpgradeServiceImplTest
{
    @BeforeClass
    public static void database() throws Exception
    {
        // Only the database is set up; main runs against it with no engine started.
        TestDatabase.create();
    }

    @Test
    public void storedPathsBecomeBareFileNames() throws Exception
    {
        update("insert into software (softwareid, softwarename, softwaretype, softwareurl) values (?, ?, ?, ?)",
                "sw-upgrade", "tomcat", "Software", "/opt/ame/packages/sw-upgrade/tomcat-9.tar.gz");
        update("insert into software (softwareid, softwarename, softwaretype, softwareurl) values (?, ?, ?, ?)",
                "script-upgrade", "init", "Script", "/opt/ame/scripts/init.sh");
        update("insert into software_attribute (softwareid, name, value, type) values (?, ?, ?, ?)",
                "sw-upgrade", "SubFilePath", "/opt/ame/attachments/server.xml", "String");
        update("insert into software_attribute (softwareid, name, value, type) values (?, ?, ?, ?)",
                "sw-upgrade", "Version", "9/0", "String");

        // main is called as the command line would call it, with no arguments.
        AmeUpgradeServiceImpl.main(new String[0]);

        assertEquals("tomcat-9.tar.gz", value("select softwareurl from software where softwareid = ?", "sw-upgrade"));
        // The Script row keeps its full path; only the Software row's URL was stripped.
        assertEquals("/opt/ame/scripts/init.sh",
                value("select softwareurl from software where softwareid = ?", "script-upgrade"));
        assertEquals("server.xml", value("select value from software_attribute where name = ?", "SubFilePath"));
        // Version is not treated as a path, so "9/0" survives unchanged.
        assertEquals("9/0", value("select value from software_attribute where name = ?", "Version"));

        // a second run finds nothing left to strip
        AmeUpgradeServiceImpl.main(new String[0]);
        assertEquals("tomcat-9.tar.gz", value("select softwareurl from software where softwareid = ?", "sw-upgrade"));
    }

    private static void update(String sql, Object... values)
    {
        // The values are bound in order to the ? markers, and access runs the statement.
        UpdateOperator update = DBHelper.createUpdateOperator();
        update.setSql(sql);
        for (Object value : values)
        {
            update.addParameter(value);
        }
        update.access();
    }

    private static Object value(String sql, String key)
    {
        QueryOperator query = DBHelper.createQueryOperator();
        query.setSql(sql);
        query.addParameter(key);
        query.access();
        // Reads the first column of the first row; a query that finds no row makes get(0) throw.
        return query.getSqlResultSet().get(0).values().iterator().next();
    }
}
