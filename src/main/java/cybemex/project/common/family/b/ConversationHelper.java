/*
 * Wraps the LCChatKit IM client so callers can create a conversation, look one up by id, and add
 * or remove members, each reporting through a callback. The member methods first run
 * queryConversation and act only on the AVIMConversation it hands back, so a null from the lookup,
 * whatever the reason, becomes a failure. IndexedCallback results use code 0 for success and -1
 * for failure, and every failure value is the same localized string from MessageUtils. Every
 * method tolerates a null callback. None of them throws when the client is missing; they report
 * failure instead.
 */
package cybemex.project.common.family.b;

import android.text.TextUtils;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;
import com.R;
import com.base.callback.IndexedCallback;
import com.toolkit.callback.ValueCallback;

import java.util.Arrays;
import java.util.List;

import cybemex.project.common.utils.MessageUtils;
import cybemex.thirdparty.leancloud.chatkit.LCChatKit;

public class ConversationHelper {

    /**
     * Reports (0, new conversation id) when the client creates the conversation, and (-1, error
     * text) otherwise. With no client, the callback runs at once on the calling thread instead of
     * later from the SDK callback.
     */
    public static void createConversation(final IndexedCallback<String> callback) {
        if (LCChatKit.getInstance().getClient() != null) {
            LCChatKit.getInstance().getClient().createConversation(Arrays.asList(""), "",
                    null, false, false, new AVIMConversationCreatedCallback() {
                        @Override
                        public void done(AVIMConversation avimConversation, AVIMException e) {
                            // The SDK exception is not passed on, so the caller sees only the
                            // fixed message and never the cause.
                            if (e != null) {
                                if (callback != null) {
                                    callback.func(-1, MessageUtils.getString(R.string.string_create_family_error_1));
                                }
                            } else {
                                if (callback != null) {
                                    // Only the id string leaves this method; the AVIMConversation
                                    // object itself is not kept anywhere.
                                    callback.func(0, avimConversation.getConversationId());
                                }
                            }
                        }
                    });
        } else {
            if (callback != null) {
                callback.func(-1, MessageUtils.getString(R.string.string_create_family_error_1));
            }
        }
    }

    /**
     * Wraps the single account in a one-element list and otherwise follows the same flow as
     * addMembers. A failed lookup and a rejected add both give -1 with the same text, so the
     * caller cannot tell them apart. Success passes an empty string.
     */
    public static void addMember(String conversationId,
                                 final String account, final IndexedCallback<String> callback) {
        queryConversation(conversationId, new ValueCallback<AVIMConversation>() {
            @Override
            public void func(AVIMConversation avimConversation) {
                if (avimConversation != null) {
                    avimConversation.addMembers(Arrays.asList(account), new AVIMConversationCallback() {
                        @Override
                        public void done(AVIMException e) {
                            if (e == null) {
                                if (callback != null) {
                                    callback.func(0, "");
                                }
                            } else {
                                // The stack trace is the only record of the cause, because the
                                // callback receives only the fixed message.
                                e.printStackTrace();
                                if (callback != null) {
                                    callback.func(-1, MessageUtils.getString(R.string.string_create_family_error_1));
                                }
                            }
                        }
                    });
                } else {
                    if (callback != null) {
                        callback.func(-1, MessageUtils.getString(R.string.string_create_family_error_1));
                    }
                }
            }
        });
    }

    /**
     * Passes the caller's list to the SDK unchanged, so an empty list or duplicate entries are
     * left for the SDK to handle. The codes and values match addMember.
     */
    public static void addMembers(String conversationId,
                                  final List<String> members, final IndexedCallback<String> callback) {
        queryConversation(conversationId, new ValueCallback<AVIMConversation>() {
            @Override
            public void func(AVIMConversation avimConversation) {
                if (avimConversation != null) {
                    avimConversation.addMembers(members, new AVIMConversationCallback() {
                        @Override
                        public void done(AVIMException e) {
                            if (e == null) {
                                if (callback != null) {
                                    callback.func(0, "");
                                }
                            } else {
                                e.printStackTrace();
                                if (callback != null) {
                                    callback.func(-1, MessageUtils.getString(R.string.string_create_family_error_1));
                                }
                            }
                        }
                    });
                } else {
                    if (callback != null) {
                        callback.func(-1, MessageUtils.getString(R.string.string_create_family_error_1));
                    }
                }
            }
        });
    }

    /**
     * Mirrors addMember but calls kickMembers for one account. Success and failure codes are the
     * same as in the add methods.
     */
    public static void kickMember(String conversationId,
                                  final String account, final IndexedCallback<String> callback) {
        queryConversation(conversationId, new ValueCallback<AVIMConversation>() {
            @Override
            public void func(AVIMConversation avimConversation) {
                if (avimConversation != null) {
                    avimConversation.kickMembers(Arrays.asList(account), new AVIMConversationCallback() {
                        @Override
                        public void done(AVIMException e) {
                            if (e == null) {
                                if (callback != null) {
                                    callback.func(0, "");
                                }
                            } else {
                                e.printStackTrace();
                                if (callback != null) {
                                    callback.func(-1, MessageUtils.getString(R.string.string_create_family_error_1));
                                }
                            }
                        }
                    });
                } else {
                    if (callback != null) {
                        callback.func(-1, MessageUtils.getString(R.string.string_create_family_error_1));
                    }
                }
            }
        });
    }

    /**
     * Finds a conversation by its objectId through the client's conversation query and passes the
     * first match to the callback, or null. Null arrives synchronously for an empty or null id or
     * a missing client. It arrives later from findInBackground for a query error or an empty
     * result. Example: an id of "" stops at the first check and never touches the client.
     */
    public static void queryConversation(final String conversationId, final ValueCallback<AVIMConversation> callback) {
        if (TextUtils.isEmpty(conversationId)) {
            if (callback != null) {
                callback.func(null);
            }
            // This return keeps an empty id from reaching the query.
            return;
        }
        if (LCChatKit.getInstance().getClient() != null) {
            // The query is an exact match on objectId, so at most one conversation is expected,
            // and list.get(0) takes it.
            LCChatKit.getInstance().getClient().getConversationsQuery().whereEqualTo("objectId", conversationId)
                    .findInBackground(new AVIMConversationQueryCallback() {
                        @Override
                        public void done(List<AVIMConversation> list, AVIMException e) {
                            // Query errors collapse into null, so callers have a single "not
                            // found" path and cannot see the exception.
                            if (e != null) {
                                if (callback != null) {
                                    callback.func(null);
                                }
                            } else {
                                if (list != null && !list.isEmpty()) {
                                    AVIMConversation conversation = list.get(0);
                                    if (callback != null) {
                                        callback.func(conversation);
                                    }
                                } else {
                                    if (callback != null) {
                                        callback.func(null);
                                    }
                                }
                            }
                        }
                    });
        } else {
            if (callback != null) {
                callback.func(null);
            }
        }
    }

}
