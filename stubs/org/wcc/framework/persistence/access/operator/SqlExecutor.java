// Stand-in for the application framework's persistence layer: runs SQL over JDBC on a named data
// source and maps result rows to column maps and beans.
package org.wcc.framework.persistence.access.operator;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.wcc.framework.persistence.access.base.DataSourceManager;

public final class SqlExecutor
{
    private SqlExecutor()
    {
    }

    /**
     * @return the rows, each a map from lower-case column name to value, in column order
     */
    public static List<Map<String, Object>> query(String dataSource, String sql, List<?> params)
    {
        return run(dataSource, sql, ps -> {
            bind(ps, params);
            try (ResultSet rs = ps.executeQuery())
            {
                ResultSetMetaData meta = rs.getMetaData();
                List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
                while (rs.next())
                {
                    Map<String, Object> row = new LinkedHashMap<String, Object>();
                    for (int i = 1; i <= meta.getColumnCount(); i++)
                    {
                        row.put(meta.getColumnLabel(i).toLowerCase(Locale.ROOT), rs.getObject(i));
                    }
                    rows.add(row);
                }
                return rows;
            }
        });
    }

    public static int update(String dataSource, String sql, List<?> params)
    {
        return run(dataSource, sql, ps -> {
            bind(ps, params);
            return ps.executeUpdate();
        });
    }

    public static int[] batch(String dataSource, String sql, List<? extends List<?>> rows)
    {
        return run(dataSource, sql, ps -> {
            for (List<?> row : rows)
            {
                bind(ps, row);
                ps.addBatch();
            }
            return ps.executeBatch();
        });
    }

    private interface Statement<T>
    {
        T run(PreparedStatement ps) throws SQLException;
    }

    /**
     * prepares the SQL on a connection of the data source and runs the work on it
     */
    private static <T> T run(String dataSource, String sql, Statement<T> work)
    {
        Connection conn = null;
        try
        {
            conn = DataSourceManager.getConnection(dataSource);
            try (PreparedStatement ps = conn.prepareStatement(sql))
            {
                return work.run(ps);
            }
        }
        catch (SQLException e)
        {
            throw new DBOperatorException("SQL failed: " + sql, e);
        }
        finally
        {
            DataSourceManager.release(conn);
        }
    }

    private static void bind(PreparedStatement ps, List<?> params) throws SQLException
    {
        for (int i = 0; i < params.size(); i++)
        {
            Object value = params.get(i);
            Integer sqlType = null;
            if (value instanceof SqlParameter)
            {
                sqlType = ((SqlParameter) value).getSqlType();
                value = ((SqlParameter) value).getValue();
            }
            if (value instanceof Enum)
            {
                value = ((Enum<?>) value).name();
            }
            if (value == null)
            {
                ps.setNull(i + 1, sqlType == null ? Types.NULL : sqlType);
            }
            else if (sqlType == null)
            {
                ps.setObject(i + 1, value);
            }
            else
            {
                ps.setObject(i + 1, value, sqlType);
            }
        }
    }

    /**
     * @return the bean properties that have both a getter and a setter, by lower-case name
     */
    static Map<String, PropertyDescriptor> properties(Class<?> beanClass)
    {
        Map<String, PropertyDescriptor> props = new LinkedHashMap<String, PropertyDescriptor>();
        try
        {
            for (PropertyDescriptor pd : Introspector.getBeanInfo(beanClass, Object.class)
                    .getPropertyDescriptors())
            {
                if (pd.getReadMethod() != null && pd.getWriteMethod() != null)
                {
                    props.put(pd.getName().toLowerCase(Locale.ROOT), pd);
                }
            }
        }
        catch (IntrospectionException e)
        {
            throw new DBOperatorException("can't read the properties of " + beanClass.getName(), e);
        }
        return props;
    }

    /**
     * fills a new bean from a row: each column sets the property of the same name, ignoring case
     */
    static <T> T toBean(Map<String, Object> row, Class<T> beanClass)
    {
        try
        {
            T bean = beanClass.getDeclaredConstructor().newInstance();
            Map<String, PropertyDescriptor> props = properties(beanClass);
            for (Map.Entry<String, Object> column : row.entrySet())
            {
                PropertyDescriptor pd = props.get(column.getKey());
                if (pd != null && column.getValue() != null)
                {
                    Method setter = pd.getWriteMethod();
                    setter.invoke(bean, convert(column.getValue(), setter.getParameterTypes()[0]));
                }
            }
            return bean;
        }
        catch (ReflectiveOperationException | IllegalArgumentException e)
        {
            throw new DBOperatorException("can't map a row to " + beanClass.getName(), e);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object convert(Object value, Class<?> type)
    {
        if (type.isInstance(value))
        {
            return value;
        }
        String text = String.valueOf(value);
        if (type == String.class)
        {
            return text;
        }
        if (type == int.class || type == Integer.class)
        {
            return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(text.trim());
        }
        if (type == long.class || type == Long.class)
        {
            return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(text.trim());
        }
        if (type == double.class || type == Double.class)
        {
            return value instanceof Number ? ((Number) value).doubleValue() : Double.valueOf(text.trim());
        }
        if (type == boolean.class || type == Boolean.class)
        {
            return "true".equalsIgnoreCase(text) || "1".equals(text) || "t".equalsIgnoreCase(text);
        }
        if (type.isEnum())
        {
            return Enum.valueOf((Class<Enum>) type, text);
        }
        return value;
    }
}
