package cybemex.thirdparty.leancloud.chatkit.utils;

import com.R;

/**
 * The look of the chat screens: the title and status bar colour and the avatar shown before a
 * user's own loads.
 */
public class GlobalChatConfig {
    public static final int WEREWOLF_DEFAULT_CONVERSATION_COLOR = R.color.personal_info_back_color;
    public static final int WEREWOLF_DEFAULT_USER_HEAD_FOR_CHAT = R.drawable.default_head;
}
