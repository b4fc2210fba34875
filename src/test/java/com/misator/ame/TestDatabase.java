package com.misator.ame;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.wcc.appServer.AppServer;

/**
 * The tests' own database, ame_test on the PostgreSQL of ame.properties: made anew, with the
 * schema, once per test run.
 */
public final class TestDatabase
{
    public static final String URL_SETTING = "datasource.SYSDATASOURCE_DEFAULT.url";

    public static final String URL = "jdbc:postgresql://127.0.0.1:5432/ame_test?currentSchema=ame";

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
        try (Connection conn = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/postgres", "ame", "ame");
                Statement statement = conn.createStatement())
        {
            statement.execute("drop database if exists ame_test with (force)");
            statement.execute("create database ame_test");
        }
        System.setProperty(URL_SETTING, URL);
        AppServer.applySchema();
        created = true;
    }
}
