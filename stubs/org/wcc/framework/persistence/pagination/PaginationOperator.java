// Stand-in for the application framework's persistence layer: counts the rows of a query and
// reads the requested page of them.
package org.wcc.framework.persistence.pagination;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.wcc.framework.persistence.access.operator.SqlExecutor;

public final class PaginationOperator
{
    private PaginationOperator()
    {
    }

    public static PageResult access(PageParameter param)
    {
        String sql = param.getUserSql().trim();
        if (sql.endsWith(";"))
        {
            sql = sql.substring(0, sql.length() - 1);
        }
        List<Map<String, Object>> count = SqlExecutor.query(param.getDataSourceName(),
                "select count(*) from (" + sql + ") as paged", param.getParameters());
        int recordAmount = ((Number) count.get(0).values().iterator().next()).intValue();
        int pageSize = param.getPageSize();
        int pageAmount = (recordAmount + pageSize - 1) / pageSize;
        int pageNumber = Math.max(1, Math.min(param.getPageNumber(), Math.max(pageAmount, 1)));
        int offset = (pageNumber - 1) * pageSize;

        List<Object> values = new ArrayList<Object>(param.getParameters());
        values.add(pageSize);
        values.add(offset);
        List<Map<String, Object>> rows = SqlExecutor.query(param.getDataSourceName(),
                sql + " limit ? offset ?", values);
        return new PageResult(rows, pageNumber, pageAmount, recordAmount, offset + 1);
    }
}
