package cybemex.project.minigame.event;

/**
 * Asks the mini-game screen to leave the game.
 */
public class MiniGameExitEvent {
}
