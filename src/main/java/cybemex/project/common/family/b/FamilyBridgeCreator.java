/*
 * Creates a conversation for a JS caller and sends the outcome back as JSON through the
 * IUnifiedBridge under the caller's key. The call into ConversationHelper runs inside
 * UnifiedBridgeWorker.Work. The reply is built and sent inside a second Work call rather than
 * directly in the callback.
 */
package cybemex.project.common.family.b;

import cn.sytarex.support.JsonUtils;

import com.R;
import com.base.callback.IndexedCallback;

import cybemex.project.common.family.model.CreateConversationResult;
import cybemex.project.common.union.IUnifiedBridge;
import cybemex.project.common.union.UnifiedBridgeWorker;
import cybemex.project.common.utils.MessageUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FamilyBridgeCreator {

    public static void createFamilyForJs(final String key, final IUnifiedBridge bridge) {
        UnifiedBridgeWorker.Work(new Runnable() {
            @Override
            public void run() {
                ConversationHelper.createConversation(new IndexedCallback<String>() {
                    @Override
                    public void func(final int code, final String value) {
                        UnifiedBridgeWorker.Work(new Runnable() {
                            @Override
                            public void run() {
                                // reason starts as the fixed error text. Code 0 sets only
                                // conversationId, so a success result still carries that text in
                                // reason. A failure replaces reason with the callback value, which
                                // ConversationHelper fills with that same string.
                                CreateConversationResult result = new CreateConversationResult();
                                result.reason = MessageUtils.getString(R.string.string_create_family_error_1);
                                if (code == 0) {
                                    result.conversationId = value;
                                } else {
                                    result.reason = value;
                                }
                                try {
                                    // The result is serialized with Gson and then parsed back into
                                    // a JSONObject for the bridge. A JSONException only prints its
                                    // trace, and the key then gets no reply.
                                    bridge.SendCommendIntoJS(key, new JSONObject(JsonUtils.getGson().toJson(result)));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });
            }
        });
    }

}
