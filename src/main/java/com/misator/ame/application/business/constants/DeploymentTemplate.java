/*
 * Bundles one deployment template's JSON with holders for its resources: a map of template
 * resources, a topological sorter over them, and a resource count that the caller records.
 */
package com.misator.ame.application.business.constants;

import com.misator.ame.common.business.impl.TopologicSorter;

import java.util.Map;
import java.util.TreeMap;

import net.sf.json.JSONObject;

public class DeploymentTemplate {
    /**
     * TreeMap keeps resource keys in natural String order, so iteration is alphabetical rather
     * than in JSON order.
     */
    private final  Map<String, TemplateResource> tResMap = new TreeMap<String, TemplateResource>();
    private final TopologicSorter<TemplateResource> topo = new TopologicSorter<TemplateResource>();
    private final JSONObject json;
    /**
     * Not derived from tResMap; it stays 0 until setResourceNum is called.
     */
    private int resourceNum = 0;

    public DeploymentTemplate(JSONObject json){
        this.json = json;
    }

    public Map<String, TemplateResource> getTResMap() {
        return tResMap;
    }

    public TopologicSorter<TemplateResource> getTopo() {
        return topo;
    }

    public JSONObject getJson() {
        return json;
    }

    public int getResourceNum() {
        return resourceNum;
    }

    public void setResourceNum(int resourceNum) {
        this.resourceNum = resourceNum;
    }
}
