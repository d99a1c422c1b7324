/*
 * Notification model made of plain fields with no defaults, so any field left unassigned stays
 * null, or false for is_friend.
 */
package cybemex.project.minigame.model;

import com.common.api.Keepable;

/**
 * 接收到的通知
 */
public class MiniGameNotify implements Keepable {
    public String from;
    public String to;
    public String msg;
    public boolean is_friend;
    public String serverType;
    public String type;
}
