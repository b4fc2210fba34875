// Stand-in for the application framework's persistence layer: a paged query, its SQL, bound
// values, page number (from 1) and page size.
package org.wcc.framework.persistence.pagination;

import java.util.ArrayList;
import java.util.List;

import org.wcc.framework.persistence.access.operator.SqlParameter;

public class PageParameter
{
    private String dataSourceName;

    private String userSql;

    private final List<Object> parameters = new ArrayList<Object>();

    private int pageNumber = 1;

    private int pageSize = 30;

    private boolean cacheRecordAmountFlag;

    public void setDataSourceName(String dataSourceName)
    {
        this.dataSourceName = dataSourceName;
    }

    public void setUserSql(String userSql)
    {
        this.userSql = userSql;
    }

    public void addParameter(SqlParameter parameter)
    {
        parameters.add(parameter);
    }

    public void setPageNumber(int pageNumber)
    {
        this.pageNumber = pageNumber;
    }

    public void setPageSize(int pageSize)
    {
        this.pageSize = pageSize;
    }

    public void setCacheRecordAmountFlag(boolean cacheRecordAmountFlag)
    {
        this.cacheRecordAmountFlag = cacheRecordAmountFlag;
    }

    String getDataSourceName()
    {
        return dataSourceName;
    }

    String getUserSql()
    {
        return userSql;
    }

    List<Object> getParameters()
    {
        return parameters;
    }

    int getPageNumber()
    {
        return pageNumber;
    }

    int getPageSize()
    {
        return pageSize;
    }
}
