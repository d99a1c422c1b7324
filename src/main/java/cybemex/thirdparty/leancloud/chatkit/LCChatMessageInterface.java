/*
 * Lets a chat message type give a short text summary of itself.
 */
package cybemex.thirdparty.leancloud.chatkit;

public interface LCChatMessageInterface {

    /**
     * 获取一个缩写
     */
    String getShorthand();
    
}
