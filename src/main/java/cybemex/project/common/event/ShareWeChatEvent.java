package cybemex.project.common.event;

/**
 * A share to WeChat (friends or moments) succeeded. Sent through EventBus.
 */
public class ShareWeChatEvent {
}
