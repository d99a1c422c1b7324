package cybemex.thirdparty.leancloud.chatkit.utils;

import android.content.Intent;

import cybemex.thirdparty.leancloud.chatkit.ChatConfig;

/**
 * Puts the ChatConfig of a chat screen into its intent and reads it back.
 */
public class LCIMIntentDataHelper {

    private static final String CHAT_CONFIG = "CHAT_CONFIG";

    public static void setChatConfig(Intent intent, ChatConfig config) {
        intent.putExtra(CHAT_CONFIG, config);
    }

    /**
     * An intent without a config gives an empty one, a single chat with no ids.
     */
    public static ChatConfig getChatConfig(Intent intent) {
        ChatConfig config = intent == null ? null : intent.getParcelableExtra(CHAT_CONFIG);
        return config == null ? new ChatConfig() : config;
    }
}
