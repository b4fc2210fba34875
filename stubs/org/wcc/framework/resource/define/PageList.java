// Stand-in for the application framework's paged list: the items of one page and where the page
// stands among all of them.
package org.wcc.framework.resource.define;

import java.util.ArrayList;

public class PageList<T> extends ArrayList<T>
{
    private static final long serialVersionUID = 1L;

    private int curPageNumber;

    private int curPageSize;

    private int curPos;

    private int nextPageNumber;

    private int prePageNumber;

    private int pageAmount;

    private int recordAmount;

    public PageList(int initialCapacity)
    {
        super(initialCapacity);
    }

    public int getCurPageNumber()
    {
        return curPageNumber;
    }

    public void setCurPageNumber(int curPageNumber)
    {
        this.curPageNumber = curPageNumber;
    }

    public int getCurPageSize()
    {
        return curPageSize;
    }

    public void setCurPageSize(int curPageSize)
    {
        this.curPageSize = curPageSize;
    }

    public int getCurPos()
    {
        return curPos;
    }

    public void setCurPos(int curPos)
    {
        this.curPos = curPos;
    }

    public int getNextPageNumber()
    {
        return nextPageNumber;
    }

    public void setNextPageNumber(int nextPageNumber)
    {
        this.nextPageNumber = nextPageNumber;
    }

    public int getPrePageNumber()
    {
        return prePageNumber;
    }

    public void setPrePageNumber(int prePageNumber)
    {
        this.prePageNumber = prePageNumber;
    }

    public int getPageAmount()
    {
        return pageAmount;
    }

    public void setPageAmount(int pageAmount)
    {
        this.pageAmount = pageAmount;
    }

    public int getRecordAmount()
    {
        return recordAmount;
    }

    public void setRecordAmount(int recordAmount)
    {
        this.recordAmount = recordAmount;
    }
}
