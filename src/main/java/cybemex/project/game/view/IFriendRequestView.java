package cybemex.project.game.view;

/**
 * A friend-request card that RequestFriendManager shows over the room, one at a time: it places
 * the card by the SeatView size and position and calls the dismiss listener when the card closes.
 */
public interface IFriendRequestView extends SeatView {
}
