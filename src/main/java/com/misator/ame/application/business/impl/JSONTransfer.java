/*
 * Converts stack-body beans into json-lib JSON objects and strings for a stack request body.
 * transferStackBodyBeanToJSONStr builds a fresh body with a Resources object and, when there are
 * connections, a Connections array. The two stackBodyPlus methods instead merge more resources or
 * connections into an existing body in place. Resources become JSON by sending each map value, by
 * its exact class, to a VM or common-bean converter, and VMs in turn nest Nics and Softwares
 * arrays. Each helper logs an error and returns null for null or empty input, and the merge
 * methods skip the merge when that happens.
 */
package com.misator.ame.application.business.impl;

import com.misator.ame.application.business.model.jsonbean.CommonJSONBean;
import com.misator.ame.application.business.model.jsonbean.ConnectionJSONBean;
import com.misator.ame.application.business.model.jsonbean.NicJSONBean;
import com.misator.ame.application.business.model.jsonbean.ResourceJSONBean;
import com.misator.ame.application.business.model.jsonbean.StackBodyJSONBean;
import com.misator.ame.application.business.model.jsonbean.VMInstanceJSONBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.wcc.framework.log.AppLogger;

public class JSONTransfer {

    private static final AppLogger LOGGER = AppLogger.getInstance(JSONTransfer.class);

    private static final String BLANK_BODY = "";

    /**
     * Merges the entries built from resJsonBean into the Resources object already held by
     * stackBody, so the body must contain a Resources object beforehand. json-lib's accumulate
     * turns a key that already exists into an array, so merging a resource name already present
     * keeps both definitions in an array rather than replacing the old one. Nothing is merged when
     * resJsonBean is null or its map is empty.
     */
    public static void stackBodyPlusResourceJSONBean(JSONObject stackBody, ResourceJSONBean resJsonBean) {
        // accumulate all to stackBody
        JSONObject bodyResJsonObj = stackBody.getJSONObject("Resources");
        JSONObject resourcesJsonObj = getJSONObjectFromResources(resJsonBean);
        if(resourcesJsonObj != null){
            bodyResJsonObj.accumulateAll(resourcesJsonObj);
        }
    }

    /**
     * Appends one JSON object per connection to the body's Connections array, keeping any
     * connections already there. The key is created first when absent so that getJSONArray has an
     * array to return. A null or empty list leaves the array unchanged, though the key is still
     * created.
     */
    public static void stackBodyPlusConnJSONBean(JSONObject stackBody, List<ConnectionJSONBean> connections) {
        // accumulate or create all to stackBody
        JSONArray bodyConnJsonArray = null;
        if(!stackBody.containsKey("Connections")){
            stackBody.accumulate("Connections", new JSONArray());
        }
        bodyConnJsonArray = stackBody.getJSONArray("Connections");
        JSONArray connectionsJsonArray = getJSONArrayFromConnections(connections);
        if(connectionsJsonArray != null){
            bodyConnJsonArray.addAll(connectionsJsonArray);
        }

    }

    /**
     * Serialises a whole body bean, returning the empty string rather than null when the bean or
     * its resources are null, so callers always get a string. Connections are written only for a
     * non-empty list, so a body without connections has only the Resources key, e.g.
     * {"Resources":{...}}.
     */
    public static String transferStackBodyBeanToJSONStr(StackBodyJSONBean bodyBean) {
        LOGGER.debug("transferStackBodyBeanToJSONStr: bodyBean={}", bodyBean);
        if (bodyBean == null) {
            LOGGER.error("transferStackBodyBeanToJSONStr: bodyBean null");
            return BLANK_BODY;
        }
        if (bodyBean.getResources() == null) {
            LOGGER.error("transferStackBodyBeanToJSONStr: resources and connections null");
            return BLANK_BODY;
        }

        JSONObject jsonObj = new JSONObject();
        if (bodyBean.getResources() != null) {
            JSONObject resourcesJsonObj = getJSONObjectFromResources(bodyBean.getResources());
            jsonObj.accumulate("Resources", resourcesJsonObj);
        }
        if (bodyBean.getConnections() != null && !bodyBean.getConnections().isEmpty()) {
            JSONArray connectionsJsonArray = getJSONArrayFromConnections(bodyBean.getConnections());
            jsonObj.accumulate("Connections", connectionsJsonArray);
        }
        return jsonObj.toString();
    }


    /**
     * Builds one object per connection with keys Id, Type, From and To, in list order.
     */
    private static JSONArray getJSONArrayFromConnections(List<ConnectionJSONBean> connections) {
        if (connections == null || connections.isEmpty()) {
            LOGGER.error("getJSONArrayFromConnections error, connection is invalid");
            return null;
        }

        JSONArray retur = new JSONArray();
        for (ConnectionJSONBean connBean : connections) {
            // add every bean to array in json
            JSONObject connJsonObj = new JSONObject();
            connJsonObj.accumulate("Id", connBean.getId());
            connJsonObj.accumulate("Type", connBean.getType());
            connJsonObj.accumulate("From", connBean.getFrom());
            connJsonObj.accumulate("To", connBean.getTo());
            retur.add(connJsonObj);
        }
        return retur;
    }

    /**
     * Converts each map entry to a JSON object stored under the same key. Dispatch uses getClass()
     * ==, so only values whose runtime class is exactly VMInstanceJSONBean or CommonJSONBean are
     * written; a subclass of either falls to the else branch, is logged and is left out. For
     * example, a map holding vm1 as a VMInstanceJSONBean and db as any other type yields
     * {"vm1":{...}} only.
     */
    private static JSONObject getJSONObjectFromResources(ResourceJSONBean resources) {
        if (resources == null || resources.getResource().isEmpty()) {
            LOGGER.error("getJSONObjectFromResources: resources null or empty");
            return null;
        }

        JSONObject retur = new JSONObject();
        Map<String, Object> jsonObjMapInResource = new HashMap<String, Object>();
        Map<String, Object> resourcesMap = resources.getResource();

        for (Map.Entry<String, Object> resource : resourcesMap.entrySet()) {
            String resKey = resource.getKey();
            Object resValue = resource.getValue();
            JSONObject temp = null;
            if (resValue.getClass() == VMInstanceJSONBean.class) {
                temp = getJSONObjectFromVM((VMInstanceJSONBean)resValue);
            } else if (resValue.getClass() == CommonJSONBean.class) {
                temp = getJSONObjectFromCommonBean((CommonJSONBean)resValue);
            } else {
                LOGGER.warn("getJSONObjectFromResources skipped, no class matched. calss is:{}",
                    resValue.getClass());
                continue;
            }
            // Entries are gathered in a HashMap and added with one accumulateAll call, so their
            // order in the output follows HashMap iteration, not the source map.
            jsonObjMapInResource.put(resKey, temp);
        }
        retur.accumulateAll(jsonObjMapInResource);
        return retur;
    }

    /**
     * Copies the seven scalar fields, then adds the Nics and Softwares arrays only when those
     * lists are non-empty. Because of these checks, the nested helpers never reach their null
     * branch from this caller.
     */
    private static JSONObject getJSONObjectFromVM(VMInstanceJSONBean vmBean) {
        if (vmBean == null) {
            LOGGER.error("getJSONObjectFromVM: vmBean null");
            return null;
        }

        JSONObject retur = new JSONObject();
        retur.accumulate("Name", vmBean.getName());
        retur.accumulate("Description", vmBean.getDescription());
        retur.accumulate("HypervisorId", vmBean.getHypervisorId());
        retur.accumulate("Status", vmBean.getStatus());
        retur.accumulate("Id", vmBean.getId());
        retur.accumulate("Rid", vmBean.getRid());
        retur.accumulate("Type", vmBean.getType());
        // construct the nics array
        if (vmBean.getNics() != null && !vmBean.getNics().isEmpty()) {
            JSONArray nicsArray = getJSONArrayFromNics(vmBean.getNics());
            retur.accumulate("Nics", nicsArray);
        }
        // construct the softwares array
        if (vmBean.getSoftwares() != null && !vmBean.getSoftwares().isEmpty()) {
            JSONArray softwaresArray = getJSONArrayFromSoftwares(vmBean.getSoftwares());
            retur.accumulate("Softwares", softwaresArray);
        }
        return retur;
    }

    private static JSONArray getJSONArrayFromNics(List<NicJSONBean> nics) {
        if (nics == null || nics.isEmpty()) {
            LOGGER.error("getJSONArrayFromNics: nics null or empty");
            return null;
        }

        JSONArray retur = new JSONArray();
        for (NicJSONBean nic : nics) {
            JSONObject nicJsonObj = new JSONObject();
            nicJsonObj.accumulate("Name", nic.getName());
            nicJsonObj.accumulate("NetworkID", nic.getNetworkID());
            nicJsonObj.accumulate("SystemDefault", nic.getSystemDefault());
            retur.add(nicJsonObj);
        }
        return retur;

    }

    /**
     * Each software entry reuses the common-bean converter, so it carries the same four keys, Id,
     * Name, Type and Description, as a common resource.
     */
    private static JSONArray getJSONArrayFromSoftwares(List<CommonJSONBean> softwares) {
        if (softwares == null || softwares.isEmpty()) {
            LOGGER.error("getJSONArrayFromSoftwares: softwares null or empty");
            return null;
        }

        JSONArray retur = new JSONArray();
        for (CommonJSONBean softwareBean : softwares) {
            JSONObject softwareJsonObj = getJSONObjectFromCommonBean(softwareBean);
            retur.add(softwareJsonObj);
        }
        return retur;


    }

    private static JSONObject getJSONObjectFromCommonBean(CommonJSONBean commonBean) {
        if (commonBean == null) {
            LOGGER.error("getJSONObjectFromCommonBean: commonBean null");
            return null;
        }
        JSONObject retur = new JSONObject();
        retur.accumulate("Id", commonBean.getId());
        retur.accumulate("Name", commonBean.getName());
        retur.accumulate("Type", commonBean.getType());
        retur.accumulate("Description", commonBean.getDescription());
        return retur;
    }

}
