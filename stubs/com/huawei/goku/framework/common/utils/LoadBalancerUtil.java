// Stand-in for the platform's site lookup: the base address of a named peer server comes from the
// setting site.<name> (e.g. site.csm, site.fault); without it the peer is taken to answer on this
// machine, at http://127.0.0.1:<http.port> (http.port defaults to 8080).
package com.huawei.goku.framework.common.utils;

import org.wcc.framework.AppProperties;

/**
 * Finds the base address of a named peer server.
 */
public final class LoadBalancerUtil
{
    private static final String SITE_PREFIX = "site.";

    private static final String PORT_SETTING = "http.port";

    private static final String DEFAULT_PORT = "8080";

    private LoadBalancerUtil()
    {
    }

    /**
     * The base address of the peer, without a trailing slash.
     */
    public static String getSite(String name)
    {
        String site = AppProperties.get(SITE_PREFIX + name, null);
        if (site == null || site.isEmpty())
        {
            site = "http://127.0.0.1:" + AppProperties.get(PORT_SETTING, DEFAULT_PORT);
        }
        while (site.endsWith("/"))
        {
            site = site.substring(0, site.length() - 1);
        }
        return site;
    }
}
