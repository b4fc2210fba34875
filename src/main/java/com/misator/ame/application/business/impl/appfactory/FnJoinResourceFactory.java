/*
 * Evaluates "Fn::Join" objects in a template into one string. match selects any JSON node that has
 * an "Fn::Join" key. checkResource requires that node to sit under a Resources or Outputs entry
 * and to hold a two-element array: a separator value and an array of parts. createTemplateResource
 * reads the node at the resource key and joins the parts' values with the separator.
 */
package com.misator.ame.application.business.impl.appfactory;

import com.misator.ame.application.business.constants.StackEnvironment;
import com.misator.ame.application.business.constants.TemplateResource;
import com.misator.ame.application.business.itfc.ITemplateResourceFactory;
import com.misator.ame.common.constants.JsonNode;
import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.common.exceptions.TemplateAnalysisException;
import com.misator.ame.common.util.JsonHelper;

import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.wcc.framework.log.AppLogger;

public class FnJoinResourceFactory implements ITemplateResourceFactory {

    private final AppLogger LOGGER = AppLogger.getInstance(FnJoinResourceFactory.class);

    @Override
    public boolean match(String key, List<JsonNode> path, JsonNode cur) {
        if (null != cur) {
            // Matching is by content, not by key, so a join nested at any depth is picked up.
            return cur.isJson() && cur.get("Fn::Join") != null;
        }
        return false;
    }

    @Override
    public List<TemplateResource> getAdscititiousDependency(TemplateResource tRes, Map<String, TemplateResource> sources) {
        return null;
    }

    @Override
    public void checkResource(TemplateResource tRes, Map<String, TemplateResource> sources, StackEnvironment stackEnv) throws TemplateAnalysisException {
        if (null != tRes && null != tRes.getCur() && null != tRes.getCur().getName()) {
            JsonNode cur = tRes.getCur();
            String name = cur.getName();
            // The dependent is the name of the enclosing top-level entry, which is used in error
            // messages.
            String dependent = getDependent(tRes);
            if (null == dependent) {
                throw new TemplateAnalysisException("Cannot find the dependent resource of " + name);
            }
            if (!cur.isJson()) {
                throw new TemplateAnalysisException("Join of " + name
                        + " must be a json object");
            }
            JsonNode joinNode = cur.get("Fn::Join");
            // The array's elements are addressed by index strings, so exactly two keys means
            // element "0" is the separator and element "1" is the parts.
            if (null == joinNode || !joinNode.isArray() || joinNode.getKeys().size() != 2) {
                throw new TemplateAnalysisException(name + " must be a length of two array in "
                        + dependent);
            }
            if (null == joinNode.get("0") || !joinNode.get("0").isValue()) {
                throw new TemplateAnalysisException(name + " contain a wrong format separator in "
                        + dependent);
            }
            // Only the parts container is checked to be an array; the type of each part is not
            // checked here.
            JsonNode joinValueNode = joinNode.get("1");
            if (!joinValueNode.isArray()) {
                throw new TemplateAnalysisException(name + " contain a wrong join string format in " + dependent);
            }

        } else {
            throw new TemplateAnalysisException("Wrong format join in template, error parameter in templateResource");
        }
    }

    private String getDependent(TemplateResource tRes) {
        List<JsonNode> path = tRes.getPath();
        // At least two path nodes are needed. For example, the path [Resources, Web1, Properties,
        // ...] yields "Web1"; any top-level name other than Resources or Outputs yields null.
        if (null == path || path.isEmpty() || path.size() < 2 || null == path.get(0)
                || null == path.get(1)) {
            return null;
        }
        String name = path.get(0).getName();
        if ("Resources".equals(name) || "Outputs".equals(name)) {
            return path.get(1).getName();
        }
        return null;
    }

    @Override
    public String createTemplateResource(TemplateResource tRes, JSONObject json,
                                         StackEnvironment stackEnv, Map<String, TemplateResource> sources) throws StackException {
        if (tRes != null && tRes.getCur() != null && tRes.getKey() != null) {
            JsonNode join = JsonHelper.getValueByKeyPath(tRes.getKey(), json);
            if (join == null) {
                LOGGER.error("can not find resource");
                throw new StackException(5100003, "can not find resource");
            }
            String returnValue = "";
            // Example: with separator "-" and parts ["a","b","c"], the builder becomes "a-b-c-",
            // and the trailing separator of length 1 is then cut, giving "a-b-c".
            StringBuilder returnValuestr = new StringBuilder();
            try {
                String delimiter = join.get("Fn::Join").get("0").getValue();
                JsonNode charPara = join.get("Fn::Join").get("1");
                if (!charPara.isArray()) {
                    throw new StackException(5100003, " Join Value Must Array! ");
                }
                for (String key : charPara.getKeys()) {
                    returnValuestr.append(charPara.get(key).getValue());
                    returnValuestr.append(delimiter);
                }
                returnValue = returnValuestr.substring(0,
                        returnValuestr.length() - delimiter.length());
            } catch (Exception e) {
                LOGGER.error("Create JOIN Failed!", e);
            }
            return returnValue;
        } else {
            LOGGER.error("can not find resource");
            throw new StackException(5100003, "can not find resource");
        }
    }


}
