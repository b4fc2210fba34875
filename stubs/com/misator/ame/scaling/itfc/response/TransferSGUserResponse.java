// Stand-in for the scaling service (another server): the outcome of handing groups to another user.
package com.misator.ame.scaling.itfc.response;

import com.misator.ame.common.response.Response;

/**
 * Result 0 when the groups changed owner.
 */
public class TransferSGUserResponse extends Response {
    private static final long serialVersionUID = 4064810260991613189L;

    public TransferSGUserResponse() {
    }
}
