// Stand-in for the application server that loads the engine: it applies the database schema
// (schema.sql on the classpath), calls each Initable that the setting appserver.initables names,
// and publishes the services that appserver.services names over HTTP on 127.0.0.1:<http.port>:
// POST /<InterfaceSimpleName>/<method> with the argument as a JSON body (a JSON array of the
// arguments where the method takes several) answers the result as JSON. The implementation comes
// from ServiceProxyFactory; a method marked @ServiceMethodWithTransaction runs in one transaction.
// The peer stand-ins of this machine (time service, fault service) answer on the same port.
package org.wcc.appServer;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.huawei.goku.csm.SysTimeServiceStub;
import com.huawei.goku.fm.FaultServiceStub;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import org.wcc.appServer.service.Initable;
import org.wcc.framework.AppProperties;
import org.wcc.framework.business.common.tst.ServiceMethodWithTransaction;
import org.wcc.framework.business.service.ServiceProxyFactory;
import org.wcc.framework.log.AppLogger;
import org.wcc.framework.persistence.access.base.DataSourceManager;

public final class AppServer
{
    private static final AppLogger LOGGER = AppLogger.getInstance(AppServer.class);

    private static final String DATA_SOURCE = "SYSDATASOURCE_DEFAULT";

    private static final ObjectMapper JSON = new ObjectMapper()
            .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY)
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);

    private final Map<String, Class<?>> services = new HashMap<String, Class<?>>();

    public static void main(String[] args) throws Exception
    {
        new AppServer().start();
    }

    /**
     * starts the engine and its HTTP services, and returns once they answer
     */
    public void start() throws Exception
    {
        applySchema();
        for (String name : list("appserver.initables"))
        {
            LOGGER.info("init {}", name);
            ((Initable) Class.forName(name).getDeclaredConstructor().newInstance()).init();
        }
        for (String name : list("appserver.services"))
        {
            Class<?> service = Class.forName(name);
            services.put(service.getSimpleName(), service);
        }
        int port = AppProperties.getAsInt("http.port");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/goku/rest/v1.5/systime", new SysTimeServiceStub());
        server.createContext("/fm/sendAlarm", new FaultServiceStub());
        server.createContext("/", this::serve);
        server.start();
        LOGGER.info("services {} published on http://127.0.0.1:{}/", services.keySet(), port);
    }

    /**
     * runs schema.sql, which creates what is missing and leaves the rest
     */
    public static void applySchema() throws IOException, SQLException
    {
        String schema;
        try (InputStream in = AppServer.class.getClassLoader().getResourceAsStream("schema.sql"))
        {
            schema = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Connection conn = DataSourceManager.getConnection(DATA_SOURCE);
        try (Statement statement = conn.createStatement())
        {
            statement.execute(schema);
        }
        finally
        {
            DataSourceManager.release(conn);
        }
    }

    private static String[] list(String setting)
    {
        String value = AppProperties.get(setting, "").trim();
        return value.isEmpty() ? new String[0] : value.split("\\s*,\\s*");
    }

    private void serve(HttpExchange exchange) throws IOException
    {
        int status = 200;
        Object answer;
        String[] path = exchange.getRequestURI().getPath().split("/");
        Class<?> service = path.length == 3 ? services.get(path[1]) : null;
        try
        {
            if (service == null || !"POST".equals(exchange.getRequestMethod()))
            {
                status = 404;
                answer = error("no service at POST " + exchange.getRequestURI().getPath());
            }
            else
            {
                answer = call(service, path[2], exchange.getRequestBody().readAllBytes());
            }
        }
        catch (NoSuchMethodException | IOException e)
        {
            status = 400;
            answer = error(e.toString());
        }
        catch (InvocationTargetException e)
        {
            status = 500;
            LOGGER.error("{}.{} failed", path[1], path[2], e.getCause());
            answer = error(e.getCause().toString());
        }
        catch (Exception e)
        {
            status = 500;
            LOGGER.error("{} failed", exchange.getRequestURI(), e);
            answer = error(e.toString());
        }
        byte[] body = JSON.writeValueAsBytes(answer);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(body);
        }
    }

    private static Map<String, String> error(String message)
    {
        return Collections.singletonMap("error", message);
    }

    /**
     * calls the method of that name whose parameters the body gives: none for an empty body, the
     * items of a JSON array for a method of several parameters, else one
     */
    private static Object call(Class<?> service, String methodName, byte[] body) throws Exception
    {
        Object impl = ServiceProxyFactory.lookup(service);
        JsonNode json = body.length == 0 ? null : JSON.readTree(body);
        for (Method method : impl.getClass().getMethods())
        {
            int count = method.getParameterCount();
            boolean fits = json == null ? count == 0
                    : count == 1 || (json.isArray() && count == json.size() && count > 1);
            if (!method.getName().equals(methodName) || !fits)
            {
                continue;
            }
            Type[] types = method.getGenericParameterTypes();
            Object[] args = new Object[count];
            try
            {
                for (int i = 0; i < count; i++)
                {
                    JsonNode arg = count == 1 ? json : json.get(i);
                    args[i] = JSON.readValue(JSON.treeAsTokens(arg), JSON.constructType(types[i]));
                }
            }
            catch (JsonProcessingException e)
            {
                // an overload of the same name may take what the body holds
                continue;
            }
            if (!method.isAnnotationPresent(ServiceMethodWithTransaction.class))
            {
                return method.invoke(impl, args);
            }
            DataSourceManager.beginTransaction();
            boolean failed = true;
            try
            {
                Object result = method.invoke(impl, args);
                failed = false;
                return result;
            }
            finally
            {
                DataSourceManager.endTransaction(failed);
            }
        }
        throw new NoSuchMethodException("no method " + methodName + " of " + service.getSimpleName()
                + " takes what the body holds");
    }
}
