// Stand-in for the platform's REST client: what a JSON POST sends (address, body, extra headers)
// and the class of the bean its peer answers.
package com.huawei.goku.framework.common.rest.model;

import java.util.Map;

/**
 * What a JSON POST sends and the class its answer is read into.
 */
public class RestParameters<T>
{
    private final String url;

    private final Object body;

    private final Map<String, String> headers;

    public RestParameters(String url, Object body, Map<String, String> headers, Class<T> responseType)
    {
        this.url = url;
        this.body = body;
        this.headers = headers;
    }

    public String getUrl()
    {
        return url;
    }

    public Object getBody()
    {
        return body;
    }

    public Map<String, String> getHeaders()
    {
        return headers;
    }
}
