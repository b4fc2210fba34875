// Stand-in for the application framework's persistence layer: hands out one instance of each
// data access class, built with its no-arg constructor on first use.
package org.wcc.framework.persistence.dao;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class DaoFactory
{
    private static final Map<Class<?>, Object> DAOS = new ConcurrentHashMap<Class<?>, Object>();

    private DaoFactory()
    {
    }

    public static <T> T getDaoObject(Class<T> daoClass)
    {
        Object dao = DAOS.get(daoClass);
        if (dao == null)
        {
            try
            {
                dao = daoClass.getDeclaredConstructor().newInstance();
            }
            catch (ReflectiveOperationException e)
            {
                throw new DaoFactoryException("can't build " + daoClass.getName(), e);
            }
            Object earlier = DAOS.putIfAbsent(daoClass, dao);
            if (earlier != null)
            {
                dao = earlier;
            }
        }
        return daoClass.cast(dao);
    }
}
