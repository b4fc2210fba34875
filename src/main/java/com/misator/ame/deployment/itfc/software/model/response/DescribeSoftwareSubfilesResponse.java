package com.misator.ame.deployment.itfc.software.model.response;

import com.misator.ame.common.response.Response;

import java.util.Set;

/**
 * Answers with the file names of the sub-files of a software package.
 */
public class DescribeSoftwareSubfilesResponse extends Response {
    private static final long serialVersionUID = -6277110651189258402L;

    private Set<String> subFileNames;

    public DescribeSoftwareSubfilesResponse() {
    }

    public DescribeSoftwareSubfilesResponse(Set<String> subFileNames) {
        this.subFileNames = subFileNames;
    }

    public Set<String> getSubFileNames() {
        return subFileNames;
    }
}
