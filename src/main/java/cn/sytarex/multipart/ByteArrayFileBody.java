/*
 * Holds an upload part whose content is an in-memory byte array, exposed through Apache's
 * NameValuePair with the file name as the value. Equality and hashing cover the name, the file
 * name and the array content. Two bodies built from separate but identical arrays are therefore
 * equal and hash alike.
 */
package cn.sytarex.multipart;

import android.text.TextUtils;

import cn.sytarex.support.HashUtils;

import java.util.Arrays;

import org.apache.http.NameValuePair;

public class ByteArrayFileBody implements Cloneable, NameValuePair {

    private final String name;

    private final String fileName;

    private final byte[] data;

    public ByteArrayFileBody(final String name, final String fileName, final byte[] bytes) {
        super();
        this.name = name;
        this.fileName = fileName;
        // The array is stored as given, not copied, so later changes made by the caller show
        // through getData, equals and hashCode.
        this.data = bytes;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public String getValue() {
        return this.fileName;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public String toString() {
        final StringBuilder buffer = new StringBuilder(name);
        if (fileName != null && data != null) {
            buffer.append("=File[name=");
            buffer.append(fileName);
            buffer.append(", data=");
            // Prints every byte, so the string grows with the payload. If fileName or data is
            // null, only the name is printed.
            buffer.append(Arrays.toString(data));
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
            else if (obj instanceof ByteArrayFileBody) {
                final ByteArrayFileBody other = (ByteArrayFileBody) obj;
                if (TextUtils.equals(this.name, other.name)
                        && TextUtils.equals(this.fileName, other.fileName)
                        && Arrays.equals(this.data, other.data))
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
        hash = HashUtils.combine(hash, Arrays.hashCode(data));
        return hash;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone is shallow, so the clone shares the same byte array.
        return super.clone();
    }

}
