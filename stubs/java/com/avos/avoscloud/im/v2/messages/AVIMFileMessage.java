// Stand-in for the LeanCloud IM SDK's AVIMFileMessage: a message carrying a file, with a text and
// attributes; the image and audio messages are kinds of it. Sending puts the file on the server
// (the in-process server keeps a copy of it); the copies the other members and the history get
// carry the server file's URL and no local path.
package com.avos.avoscloud.im.v2.messages;

import android.net.Uri;

import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

public class AVIMFileMessage extends AVIMTypedMessage {

    /** Where the in-process server keeps the files sent. */
    private static final File SERVER_FILES = new File(System.getProperty("java.io.tmpdir"), "avim-files");

    private String text;
    private Map<String, Object> attrs;

    private String localFilePath;
    private String fileUrl;

    /** Throws when the file cannot be read, as the SDK does. */
    public AVIMFileMessage(String localPath) throws IOException {
        if (!new File(localPath).canRead()) {
            throw new FileNotFoundException(localPath);
        }
        localFilePath = localPath;
    }

    /** The file on this device: the sender's own file; null in a received message. */
    public String getLocalFilePath() {
        return localFilePath;
    }

    /** The file's URL on the server, set once the message is sent. */
    public String getFileUrl() {
        return fileUrl;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Map<String, Object> getAttrs() {
        return attrs;
    }

    public void setAttrs(Map<String, Object> attrs) {
        this.attrs = attrs;
    }

    @Override
    protected AVIMMessage serverCopy() throws IOException {
        File file = new File(localFilePath);
        SERVER_FILES.mkdirs();
        File stored = new File(SERVER_FILES, getMessageId() + "-" + file.getName());
        try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(stored)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        fileUrl = Uri.fromFile(stored).toString();
        AVIMFileMessage copy = (AVIMFileMessage) super.serverCopy();
        copy.localFilePath = null;
        return copy;
    }
}
