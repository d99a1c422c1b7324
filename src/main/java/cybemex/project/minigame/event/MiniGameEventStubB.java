/*
 * Declares an empty public class with no members of any kind.
 */
package cybemex.project.minigame.event;

public class MiniGameEventStubB {
}
