// Stand-in for the application framework's persistence layer: opens JDBC connections to the
// named data sources, whose URL, user and password are the settings datasource.<name>.url,
// .user and .password. A transaction begun on a thread holds one connection per data source
// until it ends; outside one, each statement runs on its own connection and commits at once.
package org.wcc.framework.persistence.access.base;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.wcc.framework.AppProperties;

public final class DataSourceManager
{
    private static final ThreadLocal<Transaction> TRANSACTION = new ThreadLocal<Transaction>();

    private DataSourceManager()
    {
    }

    public static Connection getConnection(String dataSourceName) throws SQLException
    {
        Transaction tx = TRANSACTION.get();
        if (tx == null)
        {
            return open(dataSourceName);
        }
        Connection conn = tx.connections.get(dataSourceName);
        if (conn == null)
        {
            conn = open(dataSourceName);
            conn.setAutoCommit(false);
            tx.connections.put(dataSourceName, conn);
        }
        return conn;
    }

    /**
     * closes a connection got from getConnection, unless a transaction still holds it
     */
    public static void release(Connection conn)
    {
        if (conn == null || TRANSACTION.get() != null)
        {
            return;
        }
        try
        {
            conn.close();
        }
        catch (SQLException e)
        {
            // nothing is left to do with a connection that does not close
        }
    }

    public static void beginTransaction()
    {
        TRANSACTION.set(new Transaction());
    }

    public static void setRollbackOnly()
    {
        Transaction tx = TRANSACTION.get();
        if (tx != null)
        {
            tx.rollbackOnly = true;
        }
    }

    /**
     * commits the thread's transaction, or rolls it back when it failed or was marked so
     */
    public static void endTransaction(boolean failed) throws SQLException
    {
        Transaction tx = TRANSACTION.get();
        TRANSACTION.remove();
        if (tx == null)
        {
            return;
        }
        SQLException error = null;
        for (Connection conn : tx.connections.values())
        {
            try
            {
                if (failed || tx.rollbackOnly)
                {
                    conn.rollback();
                }
                else
                {
                    conn.commit();
                }
            }
            catch (SQLException e)
            {
                error = e;
            }
            finally
            {
                conn.close();
            }
        }
        if (error != null)
        {
            throw error;
        }
    }

    /**
     * a connection of its own, outside any transaction of the thread; the caller closes it
     */
    public static Connection open(String dataSourceName) throws SQLException
    {
        String prefix = "datasource." + dataSourceName + '.';
        Properties props = new Properties();
        props.setProperty("user", AppProperties.get(prefix + "user"));
        props.setProperty("password", AppProperties.get(prefix + "password", ""));
        // strings are sent untyped, so the server converts them to the column's type
        props.setProperty("stringtype", "unspecified");
        return DriverManager.getConnection(AppProperties.get(prefix + "url"), props);
    }

    private static final class Transaction
    {
        private final Map<String, Connection> connections = new HashMap<String, Connection>();

        private boolean rollbackOnly;
    }
}
