package com.misator.ame.software.service;

import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.misator.ame.ServiceCall;
import com.misator.ame.TestEngine;
import com.misator.ame.deployment.itfc.model.ResourceAttribute;
import com.misator.ame.deployment.itfc.software.model.request.DescribeResourcesRequest;
import com.misator.ame.deployment.itfc.software.model.request.RegisterResourceRequest;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The engine started over the tests' database, with its upload and packages folders in a
 * temporary folder, and the calls that the portal makes to register software packages.
 */
public final class SoftwareFixture
{
    private static final ObjectMapper JSON = new ObjectMapper().setVisibility(PropertyAccessor.FIELD,
            JsonAutoDetect.Visibility.ANY);

    /** Where uploaded files arrive. */
    public static File upload;

    /** Where registered packages are kept. */
    public static File packages;

    private SoftwareFixture()
    {
    }

    public static synchronized void start() throws Exception
    {
        if (upload == null)
        {
            File data = Files.createTempDirectory("ame-software").toFile();
            upload = new File(data, "upload");
            packages = new File(data, "packages");
            System.setProperty("file.upload.tmp.dir", upload.getPath());
            System.setProperty("register_path", packages.getPath());
            TestEngine.start();
        }
    }

    /**
     * A Linux rpm package of an organization, with its file and sub-files uploaded.
     */
    public static RegisterResourceRequest software(String name, String orgId, String path, String... subFiles)
            throws Exception
    {
        RegisterResourceRequest request = new RegisterResourceRequest();
        request.setUserID("1");
        request.setResourceName(name);
        request.setResourceType("Software");
        request.setResourcePath(file(path));
        List<ResourceAttribute> attributes = new ArrayList<ResourceAttribute>(Arrays.asList(attr("Version", "1.0"),
                attr("OSType", "Linux"), attr("Provider", "rpm"), attr("registertype", "1"), attr("orgid", orgId)));
        for (String subFile : subFiles)
        {
            attributes.add(attr("SubFilePath", file(subFile)));
        }
        request.setResourceAttributes(attributes);
        return request;
    }

    /**
     * Uploads a file.
     *
     * @return its path relative to the upload folder
     */
    public static String file(String path) throws Exception
    {
        File file = new File(upload, path);
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), "content of " + path);
        return path;
    }

    public static ResourceAttribute attr(String name, String value)
    {
        return new ResourceAttribute(name, value, "String");
    }

    /**
     * @return the ID of the package registered
     */
    public static String register(RegisterResourceRequest request) throws Exception
    {
        JsonNode registered = call("IResourceService", "registerResource", request);
        assertEquals(registered.toString(), 0, registered.get("result").asInt());
        return registered.get("resourceID").asText();
    }

    /**
     * @return the package as described, or null
     */
    public static JsonNode describe(String id) throws Exception
    {
        DescribeResourcesRequest request = new DescribeResourcesRequest("1", "0");
        request.setResourceID(id);
        JsonNode found = call("IResourceService", "describeResources", request).get("resources");
        return found.size() == 0 ? null : found.get(0);
    }

    /**
     * @return the value of the first attribute of that name (and value, if given), or null
     */
    public static String attribute(JsonNode resource, String name, String... value)
    {
        for (JsonNode attribute : resource.get("attributes"))
        {
            if (name.equals(attribute.get("name").asText())
                    && (value.length == 0 || value[0].equals(attribute.get("value").asText())))
            {
                return attribute.get("value").asText();
            }
        }
        return null;
    }

    /**
     * Calls a service method over HTTP with the object as JSON; it must answer 200.
     */
    public static JsonNode call(String service, String method, Object body) throws Exception
    {
        return ServiceCall.postExact(service, method, JSON.writeValueAsString(body)).expect(200).body;
    }
}
