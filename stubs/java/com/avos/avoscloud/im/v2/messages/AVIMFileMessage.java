// Stand-in for the LeanCloud IM SDK's AVIMFileMessage: a message carrying a local file, with a text
// and attributes; the image and audio messages are kinds of it.
package com.avos.avoscloud.im.v2.messages;

import com.avos.avoscloud.im.v2.AVIMTypedMessage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;

public class AVIMFileMessage extends AVIMTypedMessage {

    private String text;
    private Map<String, Object> attrs;

    private String localFilePath;

    /** Throws when the file cannot be read, as the SDK does. */
    public AVIMFileMessage(String localPath) throws IOException {
        if (!new File(localPath).canRead()) {
            throw new FileNotFoundException(localPath);
        }
        localFilePath = localPath;
    }

    public String getLocalFilePath() {
        return localFilePath;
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
}
