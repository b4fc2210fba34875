// Stand-in for the application framework's id generator.
package org.wcc.framework.util;

import java.util.UUID;

public final class UUIDGenerator
{
    private UUIDGenerator()
    {
    }

    public static String generateUUID()
    {
        return UUID.randomUUID().toString();
    }
}
