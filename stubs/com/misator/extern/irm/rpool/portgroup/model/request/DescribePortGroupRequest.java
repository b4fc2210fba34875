// Stand-in for the infrastructure resource manager (another server): a query for a port group by
// id.
package com.misator.extern.irm.rpool.portgroup.model.request;

import java.io.Serializable;

/**
 * A query for a port group by id.
 */
public class DescribePortGroupRequest implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String id;
    private String userId;

    public DescribePortGroupRequest()
    {
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }
}
