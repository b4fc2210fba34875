/*
 * Handles template nodes that are JSON objects carrying a two-element "Ref" array, where element 0
 * is "Parameters" or a resource name and element 1 is a parameter name or an attribute.
 * getAdscititiousDependency maps the reference to parameter and resource entries in the sources
 * map. checkResource validates it against those entries and the referenced resource type's
 * attributes. createTemplateResource resolves it against the runtime JSON to a parameter value, a
 * physical id or an attribute fetched from the cloud resource, looking types up through resMgr.
 */
package com.misator.ame.application.business.impl.appfactory;

import com.misator.ame.abstraction.app.itfc.ICloudResource;
import com.misator.ame.application.business.constants.StackEnvironment;
import com.misator.ame.application.business.constants.TemplateResource;
import com.misator.ame.application.business.itfc.ICloudResourceManager;
import com.misator.ame.application.business.itfc.ITemplateResourceFactory;
import com.misator.ame.common.constants.JsonNode;
import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.common.exceptions.TemplateAnalysisException;
import com.misator.ame.common.util.JsonHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.wcc.framework.log.AppLogger;

public class RefTemplateResourceFactory implements ITemplateResourceFactory {
    private final AppLogger LOGGER = AppLogger.getInstance(RefTemplateResourceFactory.class);

    /**
     * This initializer runs before the constructor body, so the singleton is fetched and then
     * replaced by the constructor argument.
     */
    private ICloudResourceManager resMgr = CloudResourceManagerImpl.getInstance();

    public RefTemplateResourceFactory(ICloudResourceManager resMgr) {
        this.resMgr = resMgr;
    }

    @Override
    public boolean match(String key, List<JsonNode> path, JsonNode cur) {
        // Matches on content rather than key: any JSON object node with a Ref member qualifies
        // wherever it sits, and a null node gives false.
        if (null != cur) {
            return cur.isJson() && null != cur.get("Ref");
        }

        return false;
    }

    @Override
    public List<TemplateResource> getAdscititiousDependency(TemplateResource tRes,
            Map<String, TemplateResource> sources) {
        // Invalid input yields null, which differs from the possibly empty list built below.
        if (null == tRes || null == tRes.getCur() || !tRes.getCur().isJson()) {
            LOGGER.error("TemplateResource tRes is null");
            return null;
        }

        if (null == sources) {
            LOGGER.error("TemplateResource sources is null");
            return null;
        }

        List<TemplateResource> deps = null;
        JsonNode refNode = tRes.getCur().get("Ref");
        // Both lookups are made whichever form the Ref takes: ["MyVm","PrivateIP"] looks up
        // "Parameters.PrivateIP" and "Resources.MyVm", and ["Parameters","size"] looks up
        // "Parameters.size" and "Resources.Parameters". Only entries found in sources are added,
        // so the list may be empty, and it stays null when either element is missing.
        if (null != refNode && null != refNode.get("1") && null != refNode.get("0")) {
            TemplateResource pa = sources.get("Parameters." + refNode.get("1").getValue());
            TemplateResource res = sources.get("Resources." + refNode.get("0").getValue());

            deps = new ArrayList<TemplateResource>();
            if (null != pa) {
                deps.add(pa);
            }
            if (null != res) {
                deps.add(res);
            }
        }

        return deps;
    }

    @Override
    public void checkResource(TemplateResource tRes, Map<String, TemplateResource> sources, StackEnvironment stackEnv) throws TemplateAnalysisException {
        if (null == tRes || null == tRes.getCur() || null == tRes.getCur().getName()) {
            throw new TemplateAnalysisException("Wrong format ref in template, error parameter in templateResource");
        }

        String name = tRes.getCur().getName();
        // The owner name is resolved before the shape checks so later messages can name it, which
        // means a Ref outside Resources or Outputs fails here.
        String dependent = getDependent(tRes);
        if (null == dependent) {
            throw new TemplateAnalysisException("Cannot find the dependent resource of " + name);
        }

        if (!tRes.getCur().isJson()) {
            throw new TemplateAnalysisException("Ref in template must be a json object"); 
        }

        JsonNode refNode = tRes.getCur().get("Ref");
        // The Ref must be an array with exactly two keys.
        if (null == refNode || !refNode.isArray() || refNode.getKeys().size() != 2) {
            throw new TemplateAnalysisException(dependent + " has the wrong format ref"); 
        }

        // refName is either "Parameters" or the name of a resource
        if (null == refNode.get("0") || null == refNode.get("1")) {
            throw new TemplateAnalysisException("Ref must contain a size of two string array");
        }
        String refName = refNode.get("0").getValue();
        String refAttr = refNode.get("1").getValue();
        if (null == refName || null == refAttr) {
            throw new TemplateAnalysisException(dependent + " has the none exist ref"); 
        }
        if ("Parameters".equals(refName)) {
            checkRefParameters(sources, dependent, refAttr);
        } else {
            checkRefResources(sources, dependent, refName, refAttr);
        }
    }

    /**
     * Returns the name of the second path element, that is, the resource or output containing the
     * Ref, when the path starts with "Resources" or "Outputs". For example, path Resources, MyVm,
     * ... gives "MyVm"; shorter paths or other roots give null.
     */
    private String getDependent(TemplateResource tRes) {
        List<JsonNode> path = tRes.getPath();
        if (null == path || path.isEmpty() || path.size() < 2 || null == path.get(0) || null == path.get(1)) {
            return null;
        }

        String name = path.get(0).getName();
        if (!"Resources".equals(name) && !"Outputs".equals(name)) {
            return null;
        }

        return path.get(1).getName();
    }

    private void checkRefParameters(Map<String, TemplateResource> sources,
            String dependent, String refAttr) throws TemplateAnalysisException {
        // Check parameters
        TemplateResource pa = sources.get("Parameters." + refAttr);
        // if StackId or StackName, can pass
        if (null == pa && !refAttr.equals("StackId") && !refAttr.equals("StackName")) {
            throw new TemplateAnalysisException(dependent + " ref a none exits parameters : " + refAttr); 
        }
    }

    private void checkRefResources(Map<String, TemplateResource> sources, String dependent, String refName,
            String refAttr) throws TemplateAnalysisException {
        // The referenced resource must exist in sources, be a JSON object, and have a Type for
        // which resMgr returns an instance whose containAttr accepts refAttr.
        TemplateResource res = sources.get("Resources." + refName);
        if (null == res) {
            throw new TemplateAnalysisException(dependent + " ref a none exits resources : " + refName); 
        }
        JsonNode resNode = res.getCur();
        String message = dependent + " contain a wrong format ref";
        if (!resNode.isJson()) {
            throw new TemplateAnalysisException("Resource is not a JSONObject, " + message);
        }
        String type = resNode.getJson().optString("Type");
        if (null == type) {
            throw new TemplateAnalysisException("Type is null, " + message);
        }

        ICloudResource cloudResourceInstance = resMgr.getCloudResourceInstance(type);
        if (null == cloudResourceInstance) {
            throw new TemplateAnalysisException("GetCloudResourceInstance is null type:" + type + ", " + message);
        }

        if (!cloudResourceInstance.containAttr(refAttr)) {
            throw new TemplateAnalysisException(message);
        }
    }

    @Override
    public String createTemplateResource(TemplateResource tRes, JSONObject json,
                                         StackEnvironment stackEnv, Map<String, TemplateResource> sources) throws StackException {
        String returnvalue = "";
        if (tRes == null || tRes.getKey() == null) {
            LOGGER.error("can not find key");
            throw new StackException(5100003, "can not find value");
        }
        // The Ref node is read from json at the key path, not from tRes.getCur(), so the runtime
        // json must contain it; checkJoinNode then requires both elements.
        JsonNode join = JsonHelper.getValueByKeyPath(tRes.getKey(), json);
        LOGGER.debug("createTemplateResource tRes.getKey():{}, json:{}", tRes.getKey(), json);
        checkJoinNode(join);
        String sourceName = join.get("Ref").get("0").getValue();
        String property = join.get("Ref").get("1").getValue();

        if (sourceName.equals("Parameters")) {
            if (json == null || json.optJSONObject("Parameters") == null) {
                LOGGER.error("Ref Can NOT Find Resource {}", sourceName);
                throw new StackException(5100003, "Ref Can NOT Find Resource" + sourceName);
            }
            // optString yields an empty string when the Parameters object has no entry named
            // property.
            returnvalue = json.optJSONObject("Parameters").optString(property);
        } else {
            // The type comes from the template entry in sources, while json's Resources object
            // supplies the physical id string under the resource name.
            TemplateResource templresource = sources.get("Resources." + sourceName);
            String type = templresource.getCur().get("Type").getValue();
            ICloudResource cloudResFactory = resMgr.getCloudResourceInstance(type);
            if (cloudResFactory == null) {
                LOGGER.error("CREAT JION Failed:can not find factory!");
                throw new StackException(5100003, "CREAT JION Failed:can not find factory!");
            }
            if (!json.getJSONObject("Resources").containsKey(sourceName)) {
                LOGGER.error("Join Can NOT Find Resource {}", sourceName);
                throw new StackException(5100003, "Join Can NOT Find Resource" + sourceName);
            }

            String phyId = json.getJSONObject("Resources").getString(sourceName);

            // "PhysicalID" returns the id without calling the cloud resource, and any other
            // property goes to getAttr with the stack environment.
            if (property.equals("PhysicalID")) {
                returnvalue = phyId;
            } else {
                try {
                    returnvalue = cloudResFactory.getAttr(phyId, property, stackEnv);
                } catch (StackException e) {
                    // A failure while resolving a key under Outputs is rethrown with a different
                    // error code from other keys, and the exception is otherwise unchanged.
                    if (tRes.getKey().startsWith("Outputs")) {
                        e.setErrorCode(5102744);
                    }
                    LOGGER.error("getAttr({}, {}, stackID:{}) failed for key:{}.", 
                        phyId, property, stackEnv.getStackId(), tRes.getKey());
                    throw e;
                }
            }
        }
        LOGGER.debug("Leave createTemplateResource, returnvalue:{}", returnvalue);
        return returnvalue;
    }

    /**
     * A missing Ref or either missing element raises the same code and message as a missing key.
     */
    private void checkJoinNode(JsonNode join) throws StackException{
        if(join == null || join.get("Ref") == null || join.get("Ref").get("1") == null || join.get("Ref").get("0") == null){
            LOGGER.error("can not find key, join:{}", join);
            throw new StackException(5100003, "can not find value");
        }
    }
}
