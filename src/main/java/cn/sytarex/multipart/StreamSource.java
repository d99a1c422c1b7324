/*
 * Adapts one already-open InputStream to MediaSource. Unlike the file and byte-array sources,
 * openStream returns that same stream on every call rather than a new one, and isStreamable
 * reports false. The length is whatever the caller declared.
 */
package cn.sytarex.multipart;

import java.io.InputStream;

public class StreamSource implements MediaSource {

    private InputStream stream;

    private String fileName;

    private long contentLength;

    public StreamSource(String fileName, InputStream stream, long contentLength) {
        this.fileName = fileName;
        this.stream = stream;
        this.contentLength = contentLength;
    }

    @Override
    public long getLength() {
        return this.contentLength;
    }

    @Override
    public String getName() {
        return this.fileName;
    }

    @Override
    public InputStream openStream() {
        return this.stream;
    }

    @Override
    public boolean isStreamable() {
        return false;
    }

}
