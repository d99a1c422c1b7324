/*
 * Names a file on disk as an upload part through NameValuePair. The value is the file's bare name,
 * and the File itself stays available through getFile. Equality and hashing use the part name and
 * the File together.
 */
package cn.sytarex.multipart;

import android.text.TextUtils;

import cn.sytarex.support.HashUtils;

import java.io.File;

import org.apache.http.NameValuePair;
import org.apache.http.util.CharArrayBuffer;

public class FileBody implements Cloneable, NameValuePair {

    private final String name;

    private final File file;

    public FileBody(String name, File file) {
        super();
        this.name = name;
        this.file = file;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public String getValue() {
        // File.getName drops the directory, so "/sdcard/a.png" yields "a.png".
        return this.file.getName();
    }

    public File getFile() {
        return file;
    }

    @Override
    public String toString() {
        int len = this.name.length();
        if (this.file != null) {
            // The 12 covers the fixed text "=File[path=" (11 chars) plus "]". For example, name
            // "avatar" with path "/sdcard/a.png" gives 6 + 13 + 12 = 31, which is the exact output
            // length.
            len += this.file.getPath().length() + 12;
        }

        CharArrayBuffer buffer = new CharArrayBuffer(len);
        buffer.append(this.name);
        if (this.file != null) {
            buffer.append("=File[path=");
            buffer.append(this.file.getPath());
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
            else if (obj instanceof FileBody) {
                final FileBody other = (FileBody) obj;
                if (TextUtils.equals(this.name, other.name)
                        && HashUtils.equalsSafe(this.file, other.file))
                    result = true;
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        int hash = 17;
        hash = HashUtils.combineObject(hash, name);
        hash = HashUtils.combineObject(hash, file);
        return hash;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Makes a shallow copy in which both copies refer to the same File. That File's path
        // cannot change, since java.io.File is immutable.
        return super.clone();
    }

}
