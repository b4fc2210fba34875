/*
 * Empty Response subclass; it declares only a serialization version id and inherits everything
 * else.
 */
package com.misator.ame.vminstance.business.model;

import com.misator.ame.common.response.Response;

public class IsVmDeletedResponse extends Response {

    private static final long serialVersionUID = -3302877767843934324L;

}
