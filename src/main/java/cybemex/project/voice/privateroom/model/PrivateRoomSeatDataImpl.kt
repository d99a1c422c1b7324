package cybemex.project.voice.privateroom.model

/**
 * One seat: its position, lock and occupant. isNeedRefresh is set by PrivateRoomDataSource when
 * the lock or the occupant changed, and cleared by the seat's view once it has redrawn.
 */
class PrivateRoomSeatDataImpl(val position: Int) : PrivateRoomSeatData {

    var memberData: PrivateRoomMemberDataImpl? = null
    var isLock = false
    var isNeedRefresh = true

    override fun getSeatMemberData(): PrivateRoomMemberData? = memberData

    override fun seatRefreshDone() {
        isNeedRefresh = false
    }

    override fun seatNeedRefresh(): Boolean = isNeedRefresh

    override fun getSeatPosition(): Int = position

    override fun seatIsLock(): Boolean = isLock

    override fun toString(): String = "Seat{$position,lock=$isLock,$memberData}"
}
