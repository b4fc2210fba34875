// Stand-in for the application framework's persistence layer: one bound value of a statement,
// with its JDBC type.
package org.wcc.framework.persistence.access.operator;

import java.sql.Types;

public class SqlParameter
{
    private final int sqlType;

    private final String value;

    public SqlParameter(String value)
    {
        this(Types.VARCHAR, value);
    }

    public SqlParameter(int sqlType, String value)
    {
        this.sqlType = sqlType;
        this.value = value;
    }

    public int getSqlType()
    {
        return sqlType;
    }

    public String getValue()
    {
        return value;
    }

    @Override
    public String toString()
    {
        return value;
    }
}
