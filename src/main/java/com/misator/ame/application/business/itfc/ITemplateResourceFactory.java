package com.misator.ame.application.business.itfc;

import com.misator.ame.application.business.constants.StackEnvironment;
import com.misator.ame.application.business.constants.TemplateResource;
import com.misator.ame.common.constants.JsonNode;
import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.common.exceptions.TemplateAnalysisException;

import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

/**
 * Resources factory, which generates the operations on AME resources, in order
 * to create AME stacks.
 * 
 *
 */
public interface ITemplateResourceFactory {
    /**
     * Match the resourcesType with JSON data.
     * 
     * @return true: Match success; false: Match failed
     */
    boolean match(String resourcesType, List<JsonNode> parents, JsonNode value);

    /**
     * Check the resources is validate or not.
     * 
     * @throws TemplateAnalysisException if the resource is not right
     */
    void checkResource(TemplateResource resource, Map<String, TemplateResource> templateResources,
            StackEnvironment env) throws TemplateAnalysisException;

    /**
     * Create AME resource according to the resource type and the resource data
     */
    String createTemplateResource(TemplateResource resource, JSONObject logicStack, StackEnvironment env,
            Map<String, TemplateResource> templateResources) throws StackException;

    /**
     * Get the dependent resource by current terms.
     */
    List<TemplateResource> getAdscititiousDependency(TemplateResource resources,
            Map<String, TemplateResource> templateResources);
}
