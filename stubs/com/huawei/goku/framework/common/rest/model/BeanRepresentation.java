// Stand-in for the platform's REST client: the answer of a JSON POST, read into a bean.
package com.huawei.goku.framework.common.rest.model;

/**
 * The answer of a JSON POST, read into a bean (null when the answer had no body).
 */
public class BeanRepresentation<T>
{
    private final T rootResponse;

    public BeanRepresentation(T rootResponse)
    {
        this.rootResponse = rootResponse;
    }

    public T getRootResponse()
    {
        return rootResponse;
    }
}
