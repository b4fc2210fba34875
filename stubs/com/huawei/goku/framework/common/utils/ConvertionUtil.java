// Stand-in for the platform's bean/JSON conversion, handed on to Jackson: null properties are left
// out, unknown properties are ignored.
package com.huawei.goku.framework.common.utils;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

/**
 * Converts beans to JSON and back.
 */
public final class ConvertionUtil
{
    private static final ObjectMapper MAPPER = new ObjectMapper()
        .setSerializationInclusion(JsonInclude.Include.NON_NULL)
        .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
        .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);

    private ConvertionUtil()
    {
    }

    public static String convertBean2Json(Object bean)
    {
        try
        {
            return MAPPER.writeValueAsString(bean);
        }
        catch (JsonProcessingException e)
        {
            throw new IllegalArgumentException("cannot write " + bean.getClass().getName() + " as JSON", e);
        }
    }

    /**
     * Reads the JSON text into a bean of the class; null or empty text gives null.
     */
    public static <T> T convertJson2Bean(String json, Class<T> clazz)
    {
        if (json == null || json.trim().isEmpty())
        {
            return null;
        }
        try
        {
            return MAPPER.readValue(json, clazz);
        }
        catch (JsonProcessingException e)
        {
            throw new IllegalArgumentException("cannot read JSON as " + clazz.getName(), e);
        }
    }
}
