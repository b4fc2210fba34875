package com.misator.ame.common.util;

import com.misator.ame.application.business.constants.TemplateResource;
import com.misator.ame.common.constants.JsonNode;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONNull;
import net.sf.json.JSONObject;

/**
 * Helpers for template JSON (json-lib): key paths ("Resources.WebVm.Properties", array elements
 * by index), traversal of the tree and resource property checks.
 */
public final class JsonHelper
{
    private static final String KEY_SEPARATOR = ".";

    private static final String KEY_SPLIT_REGEX = "\\.";

    private static final String PROPERTIES = "Properties";

    private JsonHelper()
    {
    }

    /**
     * Called for each node of a traversal.
     */
    public interface TraversalJsonCallbacker
    {
        /**
         * @param path the nodes from the top level down to the parent of cur (empty for a top-level
         *            node); the list is not changed afterwards
         * @param cur the node
         */
        void operate(List<JsonNode> path, JsonNode cur);
    }

    /**
     * Visits every node below the root, depth first, each node before its children: the members of
     * JSON objects and the elements of JSON arrays. The root itself is not visited.
     *
     * @param json root
     * @param callbacker called for each node
     */
    public static void traversalJson(JSONObject json, TraversalJsonCallbacker callbacker)
    {
        if (null == json || null == callbacker)
        {
            return;
        }
        traversalChildren(new JsonNode(null, json), new ArrayList<JsonNode>(), callbacker);
    }

    private static void traversalChildren(JsonNode parent, List<JsonNode> path,
            TraversalJsonCallbacker callbacker)
    {
        for (String key : parent.getKeys())
        {
            JsonNode child = parent.get(key);
            callbacker.operate(path, child);
            if (child.isJson() || child.isArray())
            {
                List<JsonNode> childPath = new ArrayList<JsonNode>(path);
                childPath.add(child);
                traversalChildren(child, childPath, callbacker);
            }
        }
    }

    /**
     * Joins the names of the nodes with ".", e.g. "Resources.WebVm.Properties".
     *
     * @param path nodes from the top level down
     * @return the key, or null for a null or empty path
     */
    public static String path2Key(List<JsonNode> path)
    {
        if (null == path || path.isEmpty())
        {
            return null;
        }
        StringBuilder key = new StringBuilder();
        for (JsonNode node : path)
        {
            if (key.length() > 0)
            {
                key.append(KEY_SEPARATOR);
            }
            key.append(null == node ? null : node.getName());
        }
        return key.toString();
    }

    /**
     * Finds the node at a key path.
     *
     * @param keyPath key path such as "Resources.WebVm" or "Resources.Lb.Ref.0"
     * @param json root
     * @return the node, or null if the path does not exist
     */
    public static JsonNode getValueByKeyPath(String keyPath, JSONObject json)
    {
        if (null == keyPath || keyPath.isEmpty() || null == json)
        {
            return null;
        }
        synchronized (json)
        {
            JsonNode node = new JsonNode(null, json);
            for (String key : keyPath.split(KEY_SPLIT_REGEX, -1))
            {
                node = node.get(key);
                if (null == node)
                {
                    return null;
                }
            }
            return node;
        }
    }

    /**
     * Puts a value at a key path, replacing what was there (e.g. a resource's JSON by its ID).
     * Missing objects on the way are created; an array index past the end pads the array with
     * nulls. Nothing is put if the way passes through a plain value or a non-numeric array index.
     *
     * @param keyPath key path
     * @param value value to put
     * @param json root
     */
    public static void putKeyPath2Json(String keyPath, String value, JSONObject json)
    {
        if (null == keyPath || keyPath.isEmpty() || null == json)
        {
            return;
        }
        synchronized (json)
        {
            String[] keys = keyPath.split(KEY_SPLIT_REGEX, -1);
            Object parent = json;
            for (int i = 0; i < keys.length - 1; i++)
            {
                Object child = getChild(parent, keys[i]);
                if (null == child)
                {
                    if (!(parent instanceof JSONObject))
                    {
                        return;
                    }
                    ((JSONObject) parent).element(keys[i], new JSONObject());
                    child = ((JSONObject) parent).get(keys[i]);
                }
                if (!(child instanceof JSONObject) && !(child instanceof JSONArray))
                {
                    return;
                }
                parent = child;
            }
            String last = keys[keys.length - 1];
            if (parent instanceof JSONObject)
            {
                ((JSONObject) parent).element(last, value);
            }
            else
            {
                Integer index = toIndex(last);
                if (null != index)
                {
                    ((JSONArray) parent).element(index.intValue(), value);
                }
            }
        }
    }

    private static Object getChild(Object parent, String key)
    {
        if (parent instanceof JSONObject)
        {
            JSONObject json = (JSONObject) parent;
            return json.containsKey(key) ? json.get(key) : null;
        }
        Integer index = toIndex(key);
        JSONArray array = (JSONArray) parent;
        return (null != index && index.intValue() < array.size()) ? array.get(index.intValue()) : null;
    }

    private static Integer toIndex(String key)
    {
        try
        {
            int index = Integer.parseInt(key);
            return index < 0 ? null : Integer.valueOf(index);
        }
        catch (NumberFormatException e)
        {
            return null;
        }
    }

    /**
     * The elements of a JSON array as text (JSON objects and arrays in their JSON form, a JSON null
     * as null).
     *
     * @param array array
     * @return the list, or null for a null array
     */
    public static List<String> jsonArray2List(JSONArray array)
    {
        if (null == array)
        {
            return null;
        }
        List<String> list = new ArrayList<String>(array.size());
        for (int i = 0; i < array.size(); i++)
        {
            Object element = array.get(i);
            list.add((null == element || JSONNull.getInstance().equals(element)) ? null : element.toString());
        }
        return list;
    }

    /**
     * The "Properties" object of a template resource.
     *
     * @param tRes template resource
     * @return the properties, or null if the resource is no JSON object or has no "Properties"
     *         JSON object
     */
    public static JSONObject checkPropertitiesValid(TemplateResource tRes)
    {
        if (null == tRes || null == tRes.getCur())
        {
            return null;
        }
        JsonNode properties = tRes.getCur().get(PROPERTIES);
        if (null == properties)
        {
            return null;
        }
        return properties.getJson();
    }
}
