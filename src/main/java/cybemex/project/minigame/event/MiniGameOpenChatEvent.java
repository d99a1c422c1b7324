package cybemex.project.minigame.event;

/**
 * Asks the mini-game screen to leave the game and open the chat with the opponent.
 */
public class MiniGameOpenChatEvent {
}
