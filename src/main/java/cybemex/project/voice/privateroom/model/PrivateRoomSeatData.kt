/*
 * Describes one seat: its position, lock state, optional occupant and a refresh flag that
 * seatRefreshDone acknowledges.
 */
package cybemex.project.voice.privateroom.model

/**
 * desc   :麦位数据
 */
interface PrivateRoomSeatData {

    fun getSeatMemberData(): PrivateRoomMemberData?

    fun seatRefreshDone()

    fun seatNeedRefresh(): Boolean

    fun getSeatPosition(): Int

    fun seatIsLock(): Boolean

}
