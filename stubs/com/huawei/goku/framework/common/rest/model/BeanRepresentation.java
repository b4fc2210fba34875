// Stand-in for the platform's REST client: the answer of a JSON POST, whose root response is the
// error the peer answered (null when it answered no error).
package com.huawei.goku.framework.common.rest.model;

/**
 * The answer of a JSON POST to a peer whose answer is read into T.
 */
public class BeanRepresentation<T>
{
    private final RootResponse rootResponse;

    public BeanRepresentation(RootResponse rootResponse)
    {
        this.rootResponse = rootResponse;
    }

    public RootResponse getRootResponse()
    {
        return rootResponse;
    }
}
