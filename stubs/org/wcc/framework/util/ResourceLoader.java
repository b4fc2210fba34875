// Stand-in for the application framework's resource loader: a file path when the file exists,
// else a classpath resource of that name.
package org.wcc.framework.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public final class ResourceLoader
{
    private ResourceLoader()
    {
    }

    public static InputStream getResAsStream(String name) throws IOException
    {
        File file = new File(name);
        if (file.isFile())
        {
            return new FileInputStream(file);
        }
        InputStream in = ResourceLoader.class.getClassLoader().getResourceAsStream(name);
        if (in == null)
        {
            throw new FileNotFoundException(name);
        }
        return in;
    }
}
