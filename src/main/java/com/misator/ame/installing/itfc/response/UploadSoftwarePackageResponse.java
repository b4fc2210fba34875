package com.misator.ame.installing.itfc.response;

import com.misator.ame.common.response.Response;

/**
 * Response to an upload of a software package to a node.
 */
public class UploadSoftwarePackageResponse extends Response {

    private static final long serialVersionUID = 7074396619977110215L;

    public UploadSoftwarePackageResponse() {
    }
}
