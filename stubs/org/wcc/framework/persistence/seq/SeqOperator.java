// Stand-in for the application framework's persistence layer: the next value of a database
// sequence.
package org.wcc.framework.persistence.seq;

import java.util.Arrays;

import org.wcc.framework.persistence.access.operator.SqlExecutor;

public final class SeqOperator
{
    private SeqOperator()
    {
    }

    public static long nextSequenceNumAsLong(String dataSourceName, String sequenceName)
    {
        return ((Number) SqlExecutor.query(dataSourceName, "select nextval(?)",
                Arrays.asList((Object) sequenceName)).get(0).get("nextval")).longValue();
    }
}
