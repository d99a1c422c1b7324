/*
 * Serves an in-memory byte array as a MediaSource. Each openStream call wraps the array in a new
 * stream, so the content can be read repeatedly and getLength is exact. The array must be non-null
 * for getLength.
 */
package cn.sytarex.multipart;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class ByteArraySource implements MediaSource {

        private String fileName;

    private byte[] data;

    public ByteArraySource(String fileName, byte[] bytes) {
        this.fileName = fileName;
        this.data = bytes;
    }

    @Override
    public long getLength() {
        return data.length;
    }

    @Override
    public String getName() {
        return fileName;
    }

    @Override
    public InputStream openStream() {
        return new ByteArrayInputStream(data);
    }

    @Override
    public boolean isStreamable() {
        return true;
    }

}
