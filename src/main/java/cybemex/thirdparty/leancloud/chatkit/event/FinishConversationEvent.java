package cybemex.thirdparty.leancloud.chatkit.event;

/**
 * Posted when the user enters a game or room: open chats and the dialogs over them close.
 */
public class FinishConversationEvent {
}
