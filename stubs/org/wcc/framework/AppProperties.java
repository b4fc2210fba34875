// Stand-in for the application framework's settings: reads ame.properties from the app home
// (the system property app.home, a folder path ending with a separator; the working directory
// when it is not set) or, failing that, from the classpath, then the application's own settings,
// config/application.properties in the app home, which the engine rewrites and which take
// precedence. A system property of the same name overrides a setting.
package org.wcc.framework;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public final class AppProperties
{
    private static final String FILE_NAME = "ame.properties";

    private static final String APPLICATION_FILE = "config/application.properties";

    private static final Properties PROPS = load();

    private AppProperties()
    {
    }

    public static String getAppHome()
    {
        return System.getProperty("app.home", "");
    }

    public static String get(String key)
    {
        String value = System.getProperty(key, PROPS.getProperty(key));
        if (value == null)
        {
            throw new AppRuntimeException("no setting " + key);
        }
        return value.trim();
    }

    public static String get(String key, String defaultValue)
    {
        String value = System.getProperty(key, PROPS.getProperty(key));
        return value == null ? defaultValue : value.trim();
    }

    public static int getAsInt(String key)
    {
        try
        {
            return Integer.parseInt(get(key));
        }
        catch (NumberFormatException e)
        {
            throw new AppRuntimeException(e);
        }
    }

    public static int getAsInt(String key, int defaultValue)
    {
        String value = get(key, null);
        if (value == null)
        {
            return defaultValue;
        }
        try
        {
            return Integer.parseInt(value);
        }
        catch (NumberFormatException e)
        {
            throw new AppRuntimeException(e);
        }
    }

    private static Properties load()
    {
        Properties props = new Properties();
        File file = new File(getAppHome() + FILE_NAME);
        File application = new File(getAppHome() + APPLICATION_FILE);
        try (InputStream in = file.isFile() ? new FileInputStream(file)
                : AppProperties.class.getClassLoader().getResourceAsStream(FILE_NAME))
        {
            if (in != null)
            {
                props.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
            if (application.isFile())
            {
                try (InputStream app = new FileInputStream(application))
                {
                    props.load(app);
                }
            }
        }
        catch (IOException e)
        {
            throw new AppRuntimeException(e);
        }
        return props;
    }
}
