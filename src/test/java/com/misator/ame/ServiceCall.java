package com.misator.ame;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

/**
 * A call of a published service over HTTP, as the portal makes it, on the engine of TestEngine.
 */
public final class ServiceCall
{
    private static final HttpClient CLIENT = HttpClient.newHttpClient();

    private static final ObjectMapper JSON = new ObjectMapper();

    /** HTTP status of the answer */
    public final int status;

    /** the answer as JSON */
    public final JsonNode body;

    private ServiceCall(int status, JsonNode body)
    {
        this.status = status;
        this.body = body;
    }

    /**
     * posts the JSON to /service/method and reads the answer; single quotes in json stand for double
     * ones
     */
    public static ServiceCall post(String service, String method, String json) throws Exception
    {
        HttpResponse<String> answer = CLIENT.send(HttpRequest.newBuilder(
                URI.create(TestEngine.start() + service + "/" + method))
                .POST(HttpRequest.BodyPublishers.ofString(json.replace('\'', '"'))).build(),
                HttpResponse.BodyHandlers.ofString());
        return new ServiceCall(answer.statusCode(), JSON.readTree(answer.body()));
    }

    /**
     * the text at that JSON pointer (e.g. "/appLogs/0/status"), or null where there is none
     */
    public String at(String pointer)
    {
        JsonNode node = body.at(pointer);
        return node.isMissingNode() || node.isNull() ? null : node.asText();
    }

    @Override
    public String toString()
    {
        return status + " " + body;
    }
}
