package com.misator.ame.common.model;

import java.io.Serializable;

/**
 * A text in Chinese and in English.
 */
public class LanguageDesc implements Serializable
{
    private static final long serialVersionUID = -4405528396711306215L;

    /**
     * Chinese text
     */
    public String zh_CN;

    /**
     * English text
     */
    public String en_US;

    @Override
    public String toString()
    {
        return "LanguageDesc [zh_CN=" + zh_CN + ", en_US=" + en_US + "]";
    }
}
