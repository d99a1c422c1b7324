package cybemex.project.voice.privateroom.view

/**
 * Clicks on the seats of the private room.
 */
interface PrivateRoomMemberViewObserver {

    /**
     * A seat holding a member was clicked.
     */
    fun onMemberClick(position: Int)

    /**
     * An empty seat was clicked.
     */
    fun onEmptySeatClick(position: Int)

    /**
     * A locked seat was clicked.
     */
    fun onLockedSeatClick(position: Int)
}
