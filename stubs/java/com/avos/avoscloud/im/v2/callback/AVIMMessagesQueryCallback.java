// Stand-in for the LeanCloud IM SDK's AVIMMessagesQueryCallback: receives the messages of a history query, on the main thread.
package com.avos.avoscloud.im.v2.callback;

import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMException;

import java.util.List;

public abstract class AVIMMessagesQueryCallback {

    public abstract void done(List<AVIMMessage> messages, AVIMException e);
}
