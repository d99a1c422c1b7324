// Stand-in for the LeanCloud IM SDK's AVIMConversationQueryCallback: receives the conversations a query found, on the main thread.
package com.avos.avoscloud.im.v2.callback;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;

import java.util.List;

public abstract class AVIMConversationQueryCallback {

    public abstract void done(List<AVIMConversation> conversations, AVIMException e);
}
