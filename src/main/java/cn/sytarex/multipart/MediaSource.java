/*
 * A contract for a named source with a length that hands out an InputStream and reports whether it
 * is streamable.
 */
package cn.sytarex.multipart;

import java.io.IOException;
import java.io.InputStream;

public interface MediaSource {
    public String getName();

    public long getLength();

    public InputStream openStream() throws IOException;

    public boolean isStreamable();
}
