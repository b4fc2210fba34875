// Stand-in for the application framework's persistence layer: what a query and an update
// share, the data source, the SQL and its bound values in placeholder order.
package org.wcc.framework.persistence.access.operator;

import java.util.ArrayList;
import java.util.List;

abstract class SqlOperator
{
    /**
     * the default data source, unless another is named
     */
    protected String dataSourceName = "SYSDATASOURCE_DEFAULT";

    protected String sql;

    protected final List<Object> parameters = new ArrayList<Object>();

    public void setDataSourceName(String dataSourceName)
    {
        this.dataSourceName = dataSourceName;
    }

    public void setSql(String sql)
    {
        this.sql = sql;
    }

    public void addParameter(Object parameter)
    {
        parameters.add(parameter);
    }
}
