// Stand-in for the application framework's persistence layer: one bound value of a statement,
// with its JDBC type where one is given.
package org.wcc.framework.persistence.access.operator;

public class SqlParameter
{
    private final Integer sqlType;

    private final Object value;

    public SqlParameter(Object value)
    {
        this.sqlType = null;
        this.value = value;
    }

    public SqlParameter(int sqlType, Object value)
    {
        this.sqlType = sqlType;
        this.value = value;
    }

    public Integer getSqlType()
    {
        return sqlType;
    }

    public Object getValue()
    {
        return value;
    }

    @Override
    public String toString()
    {
        return String.valueOf(value);
    }
}
