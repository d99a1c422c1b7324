// Stand-in for the LeanCloud IM SDK's AVIMConversationCallback: receives the result of an action on a conversation, on the main thread.
package com.avos.avoscloud.im.v2.callback;

import com.avos.avoscloud.im.v2.AVIMException;

public abstract class AVIMConversationCallback {

    public abstract void done(AVIMException e);
}
