/*
 * Abstracts a stored resource as the filters see it: a versioned body with a content type, a
 * last-modified time and a hit counter that callers advance.
 */
package org.drasatia.testbed;

import java.io.IOException;
import java.io.InputStream;

public interface Representation {

    /**
     * The last modified time in number of milliseconds since 1970.
     */
    public long getLastModified();

    public int getVersion();

    public String getContentType();

    public void setContentType(String pContentType);

    public String getVersionString();

    public int getHitCount();

    public void hit();

    public byte[] toByteArray();

    public void accept(InputStream pIn) throws IOException;
}
