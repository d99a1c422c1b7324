/*
 * Wraps a caller-supplied InputStream, with a part name, a file name and a declared length, as an
 * upload part whose NameValuePair value is the file name. toPartSource hands the same stream and
 * length to a new StreamSource on each call. The single stream is therefore consumed by whichever
 * reader reaches it first.
 */
package cn.sytarex.multipart;

import android.text.TextUtils;

import cn.sytarex.support.HashUtils;

import java.io.InputStream;

import org.apache.http.NameValuePair;

public class StreamBody implements Cloneable, NameValuePair {

    private final String name;

    private final String fileName;

    private final InputStream stream;

    private final long contentLength;

    public StreamBody(final String name, final String fileName, final InputStream stream, long contentLength) {
        this.name = name;
        this.fileName = fileName;
        this.stream = stream;
        // The length is never checked against the stream. It is also left out of equals and
        // hashCode, so bodies that differ only in length compare equal.
        this.contentLength = contentLength;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public String getValue() {
        return this.fileName;
    }

    public MediaSource toPartSource() {
        return new StreamSource(this.fileName, this.stream, this.contentLength);
    }

    @Override
    public String toString() {
        final StringBuilder buffer = new StringBuilder(name);
        if (fileName != null && stream != null) {
            buffer.append("=File[name=");
            buffer.append(fileName);
            buffer.append(", data=");
            // Appends the stream object's own toString rather than its content, so nothing is read
            // from the stream.
            buffer.append(stream);
            buffer.append("]");
        }
        return buffer.toString();
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj != null) {
            if (this == obj)
                result = true;
            else if (obj instanceof StreamBody) {
                final StreamBody other = (StreamBody) obj;
                if (TextUtils.equals(this.name, other.name)
                        && TextUtils.equals(this.fileName, other.fileName)
                        && HashUtils.equalsSafe(this.stream, other.stream))
                    result = true;
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        int hash = 17;
        hash = HashUtils.combineObject(hash, name);
        hash = HashUtils.combineObject(hash, fileName);
        hash = HashUtils.combineObject(hash, stream);
        return hash;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Makes a shallow copy: clone and original share one stream, so reading from either
        // advances both.
        return super.clone();
    }

}
