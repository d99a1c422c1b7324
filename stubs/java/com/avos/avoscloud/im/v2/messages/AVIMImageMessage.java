// Stand-in for the LeanCloud IM SDK's AVIMImageMessage: a picture file with a text and attributes.
package com.avos.avoscloud.im.v2.messages;

import java.io.IOException;

public class AVIMImageMessage extends AVIMFileMessage {

    /** Throws when the file cannot be read, as the SDK does. */
    public AVIMImageMessage(String localPath) throws IOException {
        super(localPath);
    }
}
