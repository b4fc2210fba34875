// Stand-in for the platform's task center (another server): a text in several languages.
package com.huawei.goku.taskcenter.common;

import java.io.Serializable;
import java.util.EnumMap;
import java.util.Map;

/**
 * A text in several languages.
 */
public class MultiLanguageStrings implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final Map<LanguageType, String> strings = new EnumMap<LanguageType, String>(LanguageType.class);

    public void setString(LanguageType language, String text)
    {
        strings.put(language, text);
    }
}
