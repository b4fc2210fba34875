package com.misator.ame;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.wcc.appServer.AppServer;

/**
 * The tests' own database on the PostgreSQL of ame.properties, made anew with the schema once per
 * test JVM: ame_test, or the name that the system property test.database gives.
 */
public final class TestDatabase
{
    public static final String URL_SETTING = "datasource.SYSDATASOURCE_DEFAULT.url";

    public static final String URL = "jdbc:postgresql://127.0.0.1:5432/"
            + System.getProperty("test.database", "ame_test") + "?currentSchema=ame";

    private static boolean created;

    private TestDatabase()
    {
    }

    public static synchronized void create() throws Exception
    {
        if (created)
        {
            return;
        }
        String name = System.getProperty("test.database", "ame_test");
        try (Connection conn = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/postgres", "ame", "ame");
                Statement statement = conn.createStatement())
        {
            // An autovacuum worker on the old database cannot be terminated by the role ame; it
            // ends on its own, so the drop is tried again for a while.
            for (int attempt = 1;; attempt++)
            {
                try
                {
                    statement.execute("drop database if exists " + name + " with (force)");
                    break;
                }
                catch (SQLException e)
                {
                    if (attempt == 30)
                    {
                        throw e;
                    }
                    Thread.sleep(1000);
                }
            }
            statement.execute("create database " + name);
        }
        System.setProperty(URL_SETTING, URL);
        AppServer.applySchema();
        created = true;
    }

    /**
     * Runs a statement on the tests' database.
     *
     * @return the first column of the first row of a query, else null
     */
    public static String sql(String sql, String... parameters) throws Exception
    {
        try (Connection conn = DriverManager.getConnection(URL, "ame", "ame");
                PreparedStatement statement = conn.prepareStatement(sql))
        {
            for (int i = 0; i < parameters.length; i++)
            {
                statement.setString(i + 1, parameters[i]);
            }
            if (!statement.execute())
            {
                return null;
            }
            try (ResultSet rs = statement.getResultSet())
            {
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }
}
