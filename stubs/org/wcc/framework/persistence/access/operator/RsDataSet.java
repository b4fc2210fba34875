// Stand-in for the application framework's persistence layer: a cursor over query rows, read
// by column name or by 0-based column index on the current row.
package org.wcc.framework.persistence.access.operator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class RsDataSet
{
    public final int rowCount;

    private List<Map<String, Object>> rows;

    private int cursor;

    public RsDataSet(List<Map<String, Object>> rows)
    {
        this.rows = rows == null ? Collections.<Map<String, Object>>emptyList() : rows;
        this.rowCount = this.rows.size();
    }

    public void next()
    {
        cursor++;
    }

    public void pre()
    {
        cursor--;
    }

    public Map<String, Object> getRowValues(int index)
    {
        return rows.get(index);
    }

    public String getFieldValueAsString(String column)
    {
        Object value = rows.get(cursor).get(column.toLowerCase());
        return value == null ? null : String.valueOf(value);
    }

    public String getFieldValueAsString(int column)
    {
        Object value = new ArrayList<Object>(rows.get(cursor).values()).get(column);
        return value == null ? null : String.valueOf(value);
    }

    public Integer getFieldValueAsInteger(String column)
    {
        String value = getFieldValueAsString(column);
        return value == null ? null : Integer.valueOf(value.trim());
    }

    public Long getFieldValueAsLong(String column)
    {
        String value = getFieldValueAsString(column);
        return value == null ? null : Long.valueOf(value.trim());
    }

    public void clearAll()
    {
        rows = Collections.emptyList();
        cursor = 0;
    }
}
