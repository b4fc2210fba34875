// Stand-in for the application framework's logger: hands every call on to SLF4J, with the
// framework's "{}" placeholders (an Object[] argument fills several of them, and a trailing
// exception is logged with its stack trace).
package org.wcc.framework.log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AppLogger
{
    private final Logger logger;

    private AppLogger(Class<?> clazz)
    {
        this.logger = LoggerFactory.getLogger(clazz);
    }

    public static AppLogger getInstance(Class<?> clazz)
    {
        return new AppLogger(clazz);
    }

    public void debug(Object message)
    {
        logger.debug(String.valueOf(message), thrown(message));
    }

    public void debug(String format, Object... args)
    {
        logger.debug(format, args);
    }

    public void info(Object message)
    {
        logger.info(String.valueOf(message), thrown(message));
    }

    public void info(String format, Object... args)
    {
        logger.info(format, args);
    }

    public void warn(Object message)
    {
        logger.warn(String.valueOf(message), thrown(message));
    }

    public void warn(String format, Object... args)
    {
        logger.warn(format, args);
    }

    public void error(Object message)
    {
        logger.error(String.valueOf(message), thrown(message));
    }

    public void error(String format, Object... args)
    {
        logger.error(format, args);
    }

    private static Throwable thrown(Object message)
    {
        return message instanceof Throwable ? (Throwable) message : null;
    }
}
