/*
 * Lets MiniGameContext ask its owner to leave, passing a reason message.
 */
package cybemex.project.minigame;

/**
 * 游戏流程控制接口
 */

public interface MiniGameContextController {
    void onForceLeave(String message);
}
