// Stand-in for the application framework's service lookup: builds the class that Service.xml
// (on the classpath) names for a service interface, as <service interface="..."
// implement="..."/> items under <services>. One instance of each is shared, unless the caller
// asks for a new one.
package org.wcc.framework.business.service;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.wcc.framework.AppRuntimeException;

public final class ServiceProxyFactory
{
    private static final Map<String, String> IMPLEMENTS = load();

    private static final Map<Class<?>, Object> INSTANCES = new ConcurrentHashMap<Class<?>, Object>();

    private ServiceProxyFactory()
    {
    }

    public static <I> I lookup(Class<I> serviceInterface)
    {
        return lookup(serviceInterface, true);
    }

    /**
     * @param shared whether the instance shared by all callers is wanted, or a new one
     * @return null when Service.xml names no class for the interface
     */
    public static <I> I lookup(Class<I> serviceInterface, boolean shared)
    {
        if (!shared)
        {
            return create(serviceInterface);
        }
        Object instance = INSTANCES.get(serviceInterface);
        if (instance == null)
        {
            instance = create(serviceInterface);
            if (instance == null)
            {
                return null;
            }
            Object earlier = INSTANCES.putIfAbsent(serviceInterface, instance);
            instance = earlier == null ? instance : earlier;
        }
        return serviceInterface.cast(instance);
    }

    private static <I> I create(Class<I> serviceInterface)
    {
        String implement = IMPLEMENTS.get(serviceInterface.getName());
        if (implement == null)
        {
            return null;
        }
        try
        {
            Class<?> implClass = Thread.currentThread().getContextClassLoader().loadClass(implement);
            return serviceInterface.cast(implClass.getDeclaredConstructor().newInstance());
        }
        catch (ReflectiveOperationException e)
        {
            throw new AppRuntimeException(e);
        }
    }

    private static Map<String, String> load()
    {
        Map<String, String> implementsOf = new HashMap<String, String>();
        try (InputStream in = ServiceProxyFactory.class.getClassLoader().getResourceAsStream("Service.xml"))
        {
            if (in == null)
            {
                return implementsOf;
            }
            SAXReader reader = new SAXReader();
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            Document doc = reader.read(in);
            for (Element item : doc.getRootElement().elements("service"))
            {
                implementsOf.put(item.attributeValue("interface").trim(),
                        item.attributeValue("implement").trim());
            }
        }
        catch (IOException | DocumentException | org.xml.sax.SAXException e)
        {
            throw new AppRuntimeException(e);
        }
        return implementsOf;
    }
}
