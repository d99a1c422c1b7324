package cybemex.project.common.context;

/**
 * What every room context (a werewolf room, a voice room, a private room) is: the one object a
 * room's screens ask for the room's state. Room kinds add their own members.
 */
public interface IBaseContext {
}
