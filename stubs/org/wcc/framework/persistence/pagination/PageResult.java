// Stand-in for the application framework's persistence layer: the rows of one page and where
// the page stands among all of them.
package org.wcc.framework.persistence.pagination;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class PageResult
{
    private List<Map<String, Object>> rows;

    private final int curPageNumber;

    private final int pageAmount;

    private final int recordAmount;

    private final int curPos;

    PageResult(List<Map<String, Object>> rows, int curPageNumber, int pageAmount, int recordAmount,
            int curPos)
    {
        this.rows = rows;
        this.curPageNumber = curPageNumber;
        this.pageAmount = pageAmount;
        this.recordAmount = recordAmount;
        this.curPos = curPos;
    }

    public List<Map<String, Object>> getSqlResultSet()
    {
        return rows;
    }

    public int getCurPageNumber()
    {
        return curPageNumber;
    }

    /**
     * @return the number of rows on this page
     */
    public int getCurPageSize()
    {
        return rows.size();
    }

    /**
     * @return the position of this page's first row among all rows, from 1
     */
    public int getCurPos()
    {
        return curPos;
    }

    public int getPageAmount()
    {
        return pageAmount;
    }

    public int getRecordAmount()
    {
        return recordAmount;
    }

    public int getNextPageNumber()
    {
        return curPageNumber < pageAmount ? curPageNumber + 1 : curPageNumber;
    }

    public int getPrePageNumber()
    {
        return curPageNumber > 1 ? curPageNumber - 1 : 1;
    }

    public void clearAll()
    {
        rows = Collections.emptyList();
    }
}
