// Stand-in for the application framework's persistence layer: runs a query and keeps its rows.
package org.wcc.framework.persistence.access.operator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QueryOperator extends SqlOperator
{
    private List<Map<String, Object>> rows;

    public void access()
    {
        rows = SqlExecutor.query(dataSourceName, sql, parameters);
    }

    /**
     * @return whether the last query returned at least one row
     */
    public boolean resultSetAvailable()
    {
        return rows != null && !rows.isEmpty();
    }

    public List<Map<String, Object>> getSqlResultSet()
    {
        return rows;
    }

    public <T> List<T> getResultList(Class<T> beanClass)
    {
        List<T> beans = new ArrayList<T>();
        if (rows != null)
        {
            for (Map<String, Object> row : rows)
            {
                beans.add(SqlExecutor.toBean(row, beanClass));
            }
        }
        return beans;
    }
}
