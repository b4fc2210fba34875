// Stand-in for the application framework's persistence layer: reads and writes the rows of one
// table as beans. A column maps to the bean property of the same name, ignoring case; the
// primary key is taken from the table's metadata.
package org.wcc.framework.persistence.access.operator;

import java.beans.PropertyDescriptor;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.wcc.framework.persistence.access.base.DataSourceManager;
import org.wcc.framework.persistence.dao.DaoFactoryException;

public class TableOperator<T>
{
    private final String dataSourceName;

    private final String tableName;

    private final Class<T> beanClass;

    /**
     * the columns that a bean property maps to, primary key columns first
     */
    private final List<String> columns = new ArrayList<String>();

    private final List<String> keyColumns = new ArrayList<String>();

    private final Map<String, PropertyDescriptor> properties;

    public TableOperator(String dataSourceName, String tableName, Class<T> beanClass)
    {
        this.dataSourceName = dataSourceName;
        this.tableName = tableName;
        this.beanClass = beanClass;
        this.properties = SqlExecutor.properties(beanClass);
        Connection conn = null;
        try
        {
            conn = DataSourceManager.getConnection(dataSourceName);
            DatabaseMetaData meta = conn.getMetaData();
            String schema = conn.getSchema();
            try (ResultSet rs = meta.getPrimaryKeys(null, schema, tableName.toLowerCase(Locale.ROOT)))
            {
                while (rs.next())
                {
                    keyColumns.add(rs.getString("COLUMN_NAME"));
                }
            }
            try (ResultSet rs = meta.getColumns(null, schema, tableName.toLowerCase(Locale.ROOT), null))
            {
                while (rs.next())
                {
                    String column = rs.getString("COLUMN_NAME");
                    if (properties.containsKey(column) && !keyColumns.contains(column))
                    {
                        columns.add(column);
                    }
                }
            }
        }
        catch (SQLException e)
        {
            throw new DaoFactoryException("can't read table " + tableName, e);
        }
        finally
        {
            DataSourceManager.release(conn);
        }
        if (columns.isEmpty() && keyColumns.isEmpty())
        {
            throw new DaoFactoryException("no table " + tableName + " for " + beanClass.getName(), null);
        }
        columns.addAll(0, keyColumns);
    }

    /**
     * inserts the bean's non-null properties, so that a column left null takes its default
     */
    public int insert(T bean)
    {
        List<String> names = new ArrayList<String>();
        List<Object> values = new ArrayList<Object>();
        for (String column : columns)
        {
            Object value = read(bean, column);
            if (value != null)
            {
                names.add(column);
                values.add(value);
            }
        }
        return SqlExecutor.update(dataSourceName, insertSql(names), values);
    }

    public int[] insertBatch(List<T> beans)
    {
        List<List<Object>> rows = new ArrayList<List<Object>>();
        for (T bean : beans)
        {
            List<Object> values = new ArrayList<Object>();
            for (String column : columns)
            {
                values.add(read(bean, column));
            }
            rows.add(values);
        }
        return SqlExecutor.batch(dataSourceName, insertSql(columns), rows);
    }

    /**
     * writes every non-key property of the bean into the row of its primary key
     */
    public int update(T bean)
    {
        StringBuilder sql = new StringBuilder("update ").append(tableName).append(" set ");
        List<Object> values = new ArrayList<Object>();
        for (String column : columns.subList(keyColumns.size(), columns.size()))
        {
            sql.append(values.isEmpty() ? "" : ", ").append(column).append(" = ?");
            values.add(read(bean, column));
        }
        sql.append(keyCondition());
        for (String key : keyColumns)
        {
            values.add(read(bean, key));
        }
        return SqlExecutor.update(dataSourceName, sql.toString(), values);
    }

    public T selectByPrimaryKey(String key)
    {
        List<T> beans = selectByWhereCondition(keyCondition(), new Object[] {key});
        return beans.isEmpty() ? null : beans.get(0);
    }

    public int deleteByPrimaryKey(String key)
    {
        return SqlExecutor.update(dataSourceName, "delete from " + tableName + keyCondition(),
                Arrays.asList((Object) key));
    }

    /**
     * @param condition the SQL after the table name, such as "where name = ?"
     */
    public List<T> selectByWhereCondition(String condition, Object[] params)
    {
        List<T> beans = new ArrayList<T>();
        for (Map<String, Object> row : SqlExecutor.query(dataSourceName,
                "select * from " + tableName + ' ' + condition, Arrays.asList(params)))
        {
            beans.add(SqlExecutor.toBean(row, beanClass));
        }
        return beans;
    }

    private String keyCondition()
    {
        StringBuilder sql = new StringBuilder(" where ");
        for (int i = 0; i < keyColumns.size(); i++)
        {
            sql.append(i == 0 ? "" : " and ").append(keyColumns.get(i)).append(" = ?");
        }
        return sql.toString();
    }

    private String insertSql(List<String> names)
    {
        StringBuilder sql = new StringBuilder("insert into ").append(tableName).append(" (");
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < names.size(); i++)
        {
            sql.append(i == 0 ? "" : ", ").append(names.get(i));
            marks.append(i == 0 ? "?" : ", ?");
        }
        return sql.append(") values (").append(marks).append(')').toString();
    }

    private Object read(T bean, String column)
    {
        try
        {
            return properties.get(column).getReadMethod().invoke(bean);
        }
        catch (ReflectiveOperationException e)
        {
            throw new DBOperatorException("can't read " + column + " of " + beanClass.getName(), e);
        }
    }
}
