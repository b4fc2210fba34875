/*
 * Empty Response subclass that declares only its serialVersionUID; all fields and behaviour come
 * from Response.
 */
package com.misator.ame.vminstance.business.model;

import com.misator.ame.common.response.Response;

public class QueryVmRuningStatusResponse extends Response{

    private static final long serialVersionUID = -2630873259431886694L;

}
