package com.misator.ame.deployment.itfc.software.model.request;

import com.misator.ame.common.request.Request;

import java.util.Map;
import java.util.Set;

/**
 * Asks to register sub-files of software packages.
 */
public class BatchRegisterResRequest extends Request {
    private static final long serialVersionUID = -9139810235896548929L;

    /**
     * By id of the software package, the paths of its sub-files.
     */
    private Map<String, Set<String>> resources;

    public Map<String, Set<String>> getResources() {
        return resources;
    }

    public void setResources(Map<String, Set<String>> resources) {
        this.resources = resources;
    }
}
