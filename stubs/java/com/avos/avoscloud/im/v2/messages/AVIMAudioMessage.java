// Stand-in for the LeanCloud IM SDK's AVIMAudioMessage: a recorded sound file with a text and attributes.
package com.avos.avoscloud.im.v2.messages;

import java.io.IOException;

public class AVIMAudioMessage extends AVIMFileMessage {

    /** Throws when the file cannot be read, as the SDK does. */
    public AVIMAudioMessage(String localPath) throws IOException {
        super(localPath);
    }
}
