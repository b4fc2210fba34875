// Stand-in for the application framework's persistence layer: runs an insert, update or delete,
// once with its values or as a batch with one parameter set per statement.
package org.wcc.framework.persistence.access.operator;

import java.util.ArrayList;
import java.util.List;

public class UpdateOperator extends SqlOperator
{
    private final List<List<Object>> batch = new ArrayList<List<Object>>();

    private int effectCount;

    private int[] batchEffectCounts = new int[0];

    public void addBatchParameter(SqlParameterSet parameterSet)
    {
        batch.add(parameterSet.getParameters());
    }

    public void access()
    {
        if (batch.isEmpty())
        {
            effectCount = SqlExecutor.update(dataSourceName, sql, parameters);
        }
        else
        {
            batchEffectCounts = SqlExecutor.batch(dataSourceName, sql, batch);
        }
    }

    public int getEffectCounts()
    {
        return effectCount;
    }

    public int[] getBatchEffectCounts()
    {
        return batchEffectCounts;
    }
}
