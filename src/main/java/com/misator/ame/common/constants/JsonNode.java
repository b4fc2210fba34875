package com.misator.ame.common.constants;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONNull;
import net.sf.json.JSONObject;

/**
 * One node of a template's JSON tree: its name in its parent (the key, or the index as text for
 * an element of an array) and its value (a JSON object, a JSON array or a plain value).
 */
public class JsonNode
{
    private final String name;

    private Object value;

    public JsonNode(String name, Object value)
    {
        this.name = name;
        this.value = value;
    }

    public String getName()
    {
        return name;
    }

    /**
     * @return true if the node is a JSON object
     */
    public boolean isJson()
    {
        return value instanceof JSONObject && !((JSONObject) value).isNullObject();
    }

    /**
     * @return true if the node is a JSON array
     */
    public boolean isArray()
    {
        return value instanceof JSONArray;
    }

    /**
     * @return true if the node is a plain value (text, number or boolean), not null
     */
    public boolean isValue()
    {
        return !isNull() && !(value instanceof JSONObject) && !(value instanceof JSONArray);
    }

    /**
     * @return the JSON object of the node, or null if it is no JSON object
     */
    public JSONObject getJson()
    {
        return isJson() ? (JSONObject) value : null;
    }

    /**
     * Makes the node a JSON object parsed from the given text.
     *
     * @param json text of a JSON object
     */
    public void setJson(String json)
    {
        this.value = JSONObject.fromObject(json);
    }

    /**
     * @return the value as text (a JSON object or array in its JSON form), or null for a null value
     */
    public String getValue()
    {
        return isNull() ? null : value.toString();
    }

    /**
     * The child under a key: a key of a JSON object, or an index of a JSON array.
     *
     * @param key key or index
     * @return the child, or null if there is none
     */
    public JsonNode get(String key)
    {
        if (null == key)
        {
            return null;
        }
        if (isJson())
        {
            JSONObject json = (JSONObject) value;
            return json.containsKey(key) ? new JsonNode(key, json.get(key)) : null;
        }
        if (isArray())
        {
            JSONArray array = (JSONArray) value;
            int index;
            try
            {
                index = Integer.parseInt(key);
            }
            catch (NumberFormatException e)
            {
                return null;
            }
            return (index >= 0 && index < array.size()) ? new JsonNode(key, array.get(index)) : null;
        }
        return null;
    }

    /**
     * @return the keys of a JSON object in their order, the indexes of a JSON array as text, or an
     *         empty list for a plain value
     */
    public List<String> getKeys()
    {
        List<String> keys = new ArrayList<String>();
        if (isJson())
        {
            for (Object key : ((JSONObject) value).keySet())
            {
                keys.add(String.valueOf(key));
            }
        }
        else if (isArray())
        {
            int size = ((JSONArray) value).size();
            for (int i = 0; i < size; i++)
            {
                keys.add(String.valueOf(i));
            }
        }
        return keys;
    }

    private boolean isNull()
    {
        return null == value || JSONNull.getInstance().equals(value)
                || (value instanceof JSONObject && ((JSONObject) value).isNullObject());
    }

    @Override
    public String toString()
    {
        return name + "=" + value;
    }
}
