// Stand-in for the platform's REST client: a real HTTP POST of JSON, handed on to java.net.http.
// An answer other than 2xx, or a peer that cannot be reached, is a RestOperationException (code:
// the HTTP status, or "-1" when there was no answer).
package com.huawei.goku.framework.common.rest;

import com.huawei.goku.common.exception.RestOperationException;
import com.huawei.goku.framework.common.rest.model.BeanRepresentation;
import com.huawei.goku.framework.common.rest.model.RestParameters;
import com.huawei.goku.framework.common.rest.model.RootResponse;
import com.huawei.goku.framework.common.utils.ConvertionUtil;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;

/**
 * Posts JSON to a REST peer.
 */
public final class RestClient
{
    private static final String NO_ANSWER = "-1";

    private static final Duration CONNECT_TIMEOUT = Duration.ofSeconds(10);

    private static final Duration DEFAULT_TIMEOUT = Duration.ofSeconds(60);

    private static final HttpClient CLIENT = HttpClient.newBuilder().connectTimeout(CONNECT_TIMEOUT).build();

    private RestClient()
    {
    }

    /**
     * Posts the JSON text to url with the extra headers and returns the body of the answer.
     */
    public static String post(String url, String json, Map<String, String> additionalHeaders)
    {
        return send(url, json, additionalHeaders, DEFAULT_TIMEOUT);
    }

    /**
     * Posts the body of params as JSON; an answer with a body is the error the peer answered. A
     * null timeout waits the default 60 seconds.
     */
    public static <T> BeanRepresentation<T> post(RestParameters<T> params, Duration timeout)
    {
        String json = params.getBody() == null ? "" : ConvertionUtil.convertBean2Json(params.getBody());
        String answer = send(params.getUrl(), json, params.getHeaders(), timeout == null ? DEFAULT_TIMEOUT : timeout);
        if (answer == null || answer.trim().isEmpty())
        {
            return new BeanRepresentation<T>(null);
        }
        return new BeanRepresentation<T>(ConvertionUtil.convertJson2Bean(answer, RootResponse.class));
    }

    private static String send(String url, String json, Map<String, String> headers, Duration timeout)
    {
        HttpRequest.Builder builder;
        try
        {
            builder = HttpRequest.newBuilder(URI.create(url));
        }
        catch (IllegalArgumentException e)
        {
            throw new RestOperationException(NO_ANSWER, "bad address " + url, e);
        }
        builder.timeout(timeout)
            .header("Content-Type", "application/json;charset=UTF-8")
            .header("Accept", "application/json")
            .POST(HttpRequest.BodyPublishers.ofString(json == null ? "" : json, StandardCharsets.UTF_8));
        if (headers != null)
        {
            for (Map.Entry<String, String> header : headers.entrySet())
            {
                builder.header(header.getKey(), header.getValue());
            }
        }
        HttpResponse<String> response;
        try
        {
            response = CLIENT.send(builder.build(), HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
        }
        catch (IOException e)
        {
            throw new RestOperationException(NO_ANSWER, "POST " + url + " failed: " + e.getMessage(), e);
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
            throw new RestOperationException(NO_ANSWER, "POST " + url + " interrupted", e);
        }
        int status = response.statusCode();
        if (status < 200 || status >= 300)
        {
            throw new RestOperationException(String.valueOf(status),
                "POST " + url + " answered " + status + ": " + response.body());
        }
        return response.body();
    }
}
