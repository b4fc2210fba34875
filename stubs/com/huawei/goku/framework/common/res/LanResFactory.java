// Stand-in for the platform's multi-language texts: getValue(group, key) reads the entry
// "<group>.<key>" from the classpath files lanres_zh_CN.properties and lanres_en_US.properties
// (UTF-8), shipped with the settings, and answers it by language ("zh_CN", "en_US").
package com.huawei.goku.framework.common.res;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Texts in several languages, by group and key.
 */
public final class LanResFactory
{
    private static final String[] LANGUAGES = {"zh_CN", "en_US"};

    private static final String FILE_PREFIX = "lanres_";

    private static final Map<String, LanResFactory> INSTANCES = new ConcurrentHashMap<String, LanResFactory>();

    private final Map<String, Properties> texts;

    private LanResFactory()
    {
        texts = new LinkedHashMap<String, Properties>();
        for (String language : LANGUAGES)
        {
            texts.put(language, load(FILE_PREFIX + language + ".properties"));
        }
    }

    /**
     * The texts of a data source; every data source reads the same files.
     */
    public static LanResFactory getInstance(String dataSource)
    {
        return INSTANCES.computeIfAbsent(dataSource, name -> new LanResFactory());
    }

    /**
     * A new map from language to text, holding the languages that have the entry; null when none
     * has it.
     */
    public Map<String, String> getValue(String group, String key)
    {
        String name = group + "." + key;
        Map<String, String> values = new HashMap<String, String>();
        for (Map.Entry<String, Properties> language : texts.entrySet())
        {
            String text = language.getValue().getProperty(name);
            if (text != null)
            {
                values.put(language.getKey(), text);
            }
        }
        return values.isEmpty() ? null : values;
    }

    private static Properties load(String resource)
    {
        Properties props = new Properties();
        try (InputStream in = LanResFactory.class.getClassLoader().getResourceAsStream(resource))
        {
            if (in != null)
            {
                props.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
        return props;
    }
}
