// Stand-in for the platform's infrastructure resource manager (another server): the common answer
// to an operation.
package com.huawei.goku.driver.virtualres.business.vt.model.common;

import java.io.Serializable;
import java.util.List;

/**
 * The common answer to an operation.
 */
public class IrmResponse implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String resultCode;
    private List<Long> taskIdList;

    public String getResultCode()
    {
        return resultCode;
    }

    public void setResultCode(String resultCode)
    {
        this.resultCode = resultCode;
    }

    public List<Long> getTaskIdList()
    {
        return taskIdList;
    }

    public void setTaskIdList(List<Long> taskIdList)
    {
        this.taskIdList = taskIdList;
    }
}
