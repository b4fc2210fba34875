/*
 * Returns a service instance for an interface. If InternalServiceConfig names an implementation
 * class for it, that class is loaded through the thread's context class loader and built with its
 * no-argument constructor. If not, the instance comes from ServiceProxyFactory.lookup. A null
 * interface, a failed lookup and any reflective failure are all logged and thrown as
 * StackException with the same code.
 */
package com.misator.ame.common.business.impl;

import com.misator.ame.common.exceptions.StackException;

import org.wcc.framework.business.service.ServiceProxyFactory;
import org.wcc.framework.log.AppLogger;

/**
 * 供各模块使用的远程接口工厂类
 */
public final class InternalServiceFactory {
    private static final AppLogger LOGGER = AppLogger
            .getInstance(InternalServiceFactory.class);

    private InternalServiceFactory() {
        // no need to do nothing
    }

    /**
     * 用于返回newService
     * 
     * @param interfaceClass
     *            接口类
     * @param <I>
     *            class
     * @return instance
     * @throws StackException
     *             interfaceClass为null / interfaceClass没有配置对应的远程调用设置
     */
    public static <I> I newService(final Class<I> interfaceClass)
            throws StackException {
        if (interfaceClass == null) {
            LOGGER.error("interfaceClass  is null.");
            throw new StackException(5100003);
        }

        // The canonical name is the cache key, so the config's interface attribute must be spelled
        // the same way; a nested interface uses a dot, not a dollar sign.
        String impl = InternalServiceConfig.getServiceImpl(interfaceClass
                .getCanonicalName());

        I instance = null;

        if (impl == null) {

            LOGGER.info(
                    "No ServiceImpl found for interface:{}，"
                            + " continue load from Service.xml",
                    interfaceClass.getCanonicalName());

            // Fallback when no enabled, valid config item exists; a null here ends the call with
            // an exception.
            instance = (I) ServiceProxyFactory.lookup(interfaceClass);
            if (instance == null) {
                LOGGER.error(
                        "No instance found for interface:{} from Service.xml，"
                                + " abord.",
                        interfaceClass.getCanonicalName());
                throw new StackException(5100003);
            } else {
                return instance;
            }
        }

        try {
            // The context class loader is used, so the class is resolved from the calling thread's
            // loader, not this class's own.
            Class<?> implClass = Thread.currentThread()
                    .getContextClassLoader().loadClass(impl);

            // newInstance needs an accessible no-argument constructor; otherwise it throws
            // InstantiationException or IllegalAccessException, which are handled below.
            instance = (I) implClass.newInstance();
            return instance;
        } catch (ClassNotFoundException e) {
            // Each handler keeps the cause and adds the exception's name as the message.
            LOGGER.error("Exception in newService:", e);
            throw new StackException(5100003,
                    "ClassNotFoundException", e);
        } catch (InstantiationException e) {
            LOGGER.error("Exception in newService:", e);
            throw new StackException(5100003,
                    "InstantiationException", e);
        } catch (IllegalAccessException e) {
            LOGGER.error("Exception in newService:", e);
            throw new StackException(5100003,
                    "IllegalAccessException", e);
        } catch (ClassCastException e) {
            LOGGER.error("Exception in newService:", e);
            throw new StackException(5100003,
                    "ClassCastException", e);
        } catch (Exception e) {
            LOGGER.error("Exception in newService:", e);
            throw new StackException(5100003,
                    "Exception", e);
        }
    }

}
