package com.misator.ame.installing.itfc.response;

import com.misator.ame.common.response.Response;

/**
 * Response to a removal of a software package.
 */
public class RemoveSoftwarePackageResponse extends Response {

    private static final long serialVersionUID = 1362175503597501437L;

    public RemoveSoftwarePackageResponse() {
    }
}
