/*
 * Represents one resource taken from a deployment template: its type and key, the JSON node it
 * sits at, the list of nodes on its path, and a factory reference. The constructor sets all five
 * fields. Only type has a setter, so it is the one value that can change after construction, and
 * toString prints all five.
 */
package com.misator.ame.application.business.constants;

import com.misator.ame.application.business.itfc.ITemplateResourceFactory;
import com.misator.ame.common.constants.JsonNode;

import java.util.List;

public class TemplateResource {
    /**
     * The constructor overwrites these null initialisers, so each field holds whatever was passed
     * in, null included.
     */
    private List<JsonNode> path = null;
    private JsonNode cur = null;
    private ITemplateResourceFactory factory = null;
    private String key = null;

    private String type = null;

    public TemplateResource(String type, List<JsonNode> path, JsonNode cur, ITemplateResourceFactory factory, String key){
        this.type = type;
        this.path = path;
        this.cur = cur;
        this.factory = factory;
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public ITemplateResourceFactory getFactory() {
        return factory;
    }

    public List<JsonNode> getPath() {
        return path;
    }

    public JsonNode getCur() {
        return cur;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("TemplateResource [path=");
        builder.append(path);
        builder.append(", cur=");
        builder.append(cur);
        builder.append(", factory=");
        builder.append(factory);
        builder.append(", key=");
        builder.append(key);
        builder.append(", type=");
        builder.append(type);
        builder.append("]");
        return builder.toString();
    }
}
