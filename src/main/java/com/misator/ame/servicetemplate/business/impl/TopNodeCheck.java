/*
 * Checks that a parsed template declares at least one VM template resource. validateTopNode
 * requires a non-empty "Resources" object, then scans its entries and returns on the first whose
 * value is a JSON object with Type "GM::VmTemplate". Entries that are not objects are logged and
 * skipped. Missing or empty resources throw TemplateAnalysisException 5101026, and finding no
 * matching entry throws 5101025.
 */
package com.misator.ame.servicetemplate.business.impl;

import com.misator.ame.common.exceptions.TemplateAnalysisException;

import java.util.Map;
import java.util.Set;

import net.sf.json.JSONObject;

import org.wcc.framework.log.AppLogger;

public class TopNodeCheck {
    private final AppLogger LOGGER = AppLogger.getInstance(TopNodeCheck.class);


    public void validateTopNode(JSONObject json) throws TemplateAnalysisException {
        JSONObject objResources = json.optJSONObject("Resources");
        if (objResources == null || objResources.toString().trim().isEmpty()) {
            LOGGER.error("Template Resource is null or empty");
            throw new TemplateAnalysisException(5101026,
                    "Empty Resources: " + objResources);
        }


        // An empty object prints as "{}", which passes the string check above, so this size check
        // is what actually rejects an empty Resources object.
        if (objResources.size() <= 0) {
            LOGGER.error("no resource exist in templatebody. json={}", json);
            throw new TemplateAnalysisException(5101026,
                    "Empty Resources, Resource size is: " + objResources.size());
        }

        Object value = null;
        Set<Map.Entry<String, Object>> entrySet = objResources.entrySet();
        for (Map.Entry<String, Object> entry : entrySet) {
            value = entry.getValue();
            if (!(value instanceof JSONObject)) {
                LOGGER.warn("Resource json ({}) is not a JsonObject", value);
                continue;
            }
            String type = ((JSONObject) value).optString("Type");
            if ("GM::VmTemplate".equals(type)) {
                return;
            }
        }

        LOGGER.error("ValidateTemplate failed! The template does not contains any VmTemplate!");
        throw new TemplateAnalysisException(5101025,
                "ValidateTemplate failed! The template does not contains any VmTemplate!");
    }
}
