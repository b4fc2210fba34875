package com.misator.ame;

import static org.junit.Assert.assertEquals;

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

    /** the answer as the engine wrote it */
    public final String text;

    private ServiceCall(int status, String text) throws Exception
    {
        this.status = status;
        this.text = text;
        this.body = JSON.readTree(text);
    }

    /**
     * posts the JSON to /service/method and reads the answer; single quotes in json stand for double
     * ones
     */
    public static ServiceCall post(String service, String method, String json) throws Exception
    {
        return postExact(service, method, json.replace('\'', '"'));
    }

    /**
     * posts the JSON to /service/method as it is (e.g. an object written by a JSON mapper) and reads
     * the answer
     */
    public static ServiceCall postExact(String service, String method, String json) throws Exception
    {
        return postTo(TestEngine.start(), service, method, json);
    }

    /**
     * posts the JSON as it is to /service/method of the engine at that base address and reads the
     * answer
     */
    public static ServiceCall postTo(String base, String service, String method, String json) throws Exception
    {
        HttpResponse<String> answer = CLIENT.send(HttpRequest.newBuilder(
                URI.create(base + service + "/" + method))
                .POST(HttpRequest.BodyPublishers.ofString(json)).build(),
                HttpResponse.BodyHandlers.ofString());
        return new ServiceCall(answer.statusCode(), answer.body());
    }

    /**
     * checks that the answer has this HTTP status
     *
     * @return this call
     */
    public ServiceCall expect(int expected)
    {
        assertEquals(text, expected, status);
        return this;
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
