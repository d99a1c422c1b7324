/*
 * Holds the in-memory state of one private voice room: seats, members, chat messages, cached paper
 * planes and room settings. Members are indexed twice, by position in a SparseArray and by user id
 * in a HashMap. Seats created by initSeats point at the member seated on them. Seat-changing
 * methods update the seat and the member's isUpSeat flag together. refreshData rebuilds the member
 * indexes from a server snapshot and reconciles every seat, flagging changed ones with
 * isNeedRefresh; chat items go into a list that is trimmed in batches once it grows too long.
 */
package cybemex.project.voice.privateroom.datasource

import android.text.TextUtils
import android.util.Log
import android.util.SparseArray
import com.datasource.GlobalUserState
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedList
import cybemex.project.common.model.EnterRoomResult
import cybemex.project.common.model.action.ServerActionRestoreRoom
import cybemex.project.voice.privateroom.PrivateRoomTools
import cybemex.project.voice.privateroom.model.ChatMessageItem
import cybemex.project.voice.privateroom.model.GiftMessageItem
import cybemex.project.voice.privateroom.model.PrivateRoomMemberData
import cybemex.project.voice.privateroom.model.PrivateRoomMemberDataImpl
import cybemex.project.voice.privateroom.model.PrivateRoomPaperPlane
import cybemex.project.voice.privateroom.model.PrivateRoomSeatDataImpl
import cybemex.project.voice.privateroom.model.SystemMessageItem
import cybemex.project.voice.privateroom.model.TempPictureMessageItem

class PrivateRoomDataSource {

    /**
     * Once the chat list holds this many items, the next add first drops chatClearMessageCount of
     * the oldest.
     */
    private val maxChatMessageCount = 300
    private val chatClearMessageCount = 30
    var roomLikeCount = 0L
    var roomBackGroundChanged = false
    var blockUpSeatDuration = 0L

    /**
     * Stays -1 until refreshData(EnterRoomResult) sets it or changeMemberPosition moves the member
     * marked isSelf.
     */
    var selfPosition = -1
    var miniModeEnable = true

    private var sendTempImageEnable = false

    var roomTag = ""
    var roomTagColor = "#ff8eff"
    var roomTitle = ""
    var roomIntroduce = ""
    var roomPassword = ""

    /**
     * Filled only by initSeats and emptied by clear; seat methods index this list directly by
     * position.
     */
    private val roomSeats: ArrayList<PrivateRoomSeatDataImpl> = ArrayList()
    /**
     * Keyed by position; positions at or above seatEndPosition hold members who are in the room
     * but not on a seat.
     */
    private val roomMember = SparseArray<PrivateRoomMemberDataImpl>()

    private var seatStartPosition = -1
    /**
     * Exclusive upper bound: a position below it is treated as a seat position throughout this
     * class.
     */
    private var seatEndPosition = -1

    /**
     * Keyed by member id; refreshData and the remove methods keep it in step with roomMember.
     */
    private val roomMemberUserIdMap = HashMap<String, PrivateRoomMemberDataImpl>()

    /**
     * Holds gift, chat, temporary picture and system items mixed together in arrival order.
     */
    private val chatMessageList = LinkedList<Any>()
    private val paperPlaneCache = LinkedList<PrivateRoomPaperPlane>()

    var roomType = ""
    var roomId = ""

    var roomBackGroundType = ""
    var roomBackGroundUrl = ""


    fun updateRoomPassword(password: String) {
        roomPassword = password
        // The new password is also written into the process-wide GlobalUserState.
        GlobalUserState.getGlobalState().password = roomPassword
    }

    /**
     * Appends one unlocked seat for each position in [start, end); existing seats are kept, so a
     * second call adds more.
     */
    fun initSeats(start: Int, end: Int) {
        seatEndPosition = end
        seatStartPosition = start
        for (i in start until end) {
            val p = PrivateRoomSeatDataImpl(i)
            p.isLock = false
            roomSeats.add(p)
        }
    }

    fun initLockedSeats(locks: List<Int>?) {
        // A null or empty list leaves every lock as it was, unlike updateLock; for locks [2], seat
        // 2 is locked and all others unlocked.
        if (locks != null && locks.size > 0) {
            roomSeats.forEach {
                if (locks.contains(it.position)) {
                    it.isLock = true
                } else {
                    it.isLock = false
                }
            }
            printMemberData()
        }
    }

    /**
     * Unlike initLockedSeats, a null or empty list here unlocks every seat.
     */
    fun updateLock(locks: List<Int>?) {
        if (locks != null && locks.size > 0) {
            roomSeats.forEach {
                if (locks.contains(it.position)) {
                    it.isLock = true
                } else {
                    it.isLock = false
                }
            }
        } else {
            roomSeats.forEach {
                it.isLock = false
            }
        }
        printMemberData()
    }

    fun updateMemberSpeaking(position: Int, isSpeaking: Boolean) {
        val member = getMemberByPosition(position)
        // Does nothing when no member is at that position.
        member?.let {
            it.speaking = isSpeaking
        }
    }

    fun getRoomMembersTotalCount(): Int {
        return roomMember.size()
    }

    /**
     * Removes the member from both indexes and, for a seat position, empties the seat and clears
     * isUpSeat; an unknown position changes nothing.
     */
    fun removeMemberAt(position: Int) {
        val member = roomMember.get(position)
        member?.let {
            roomMemberUserIdMap.remove(it.id)
            roomMember.remove(position)
            if (position < seatEndPosition) {
                roomSeats.get(position).memberData = null
                it.isUpSeat = false
            }
            printMemberData()
        }
    }

    /**
     * Same as removeMemberAt, but finds the member by id and uses the member's own stored
     * position.
     */
    fun removeMember(userId: String) {
        val member = roomMemberUserIdMap.get(userId)
        member?.let {
            roomMemberUserIdMap.remove(it.id)
            roomMember.remove(it.position)
            if (it.position < seatEndPosition) {
                roomSeats.get(it.position).memberData = null
                it.isUpSeat = false
            }
            printMemberData()
        }
    }

    /**
     * Only indexes the member; seats are untouched. The id is force-unwrapped, so a member with a
     * null id throws.
     */
    fun addMember(position: Int, data: PrivateRoomMemberDataImpl?) {
        data?.let {
            roomMember.put(position, it)
            roomMemberUserIdMap.put(it.id!!, it)
        }
    }

    /**
     * Indexes the member and, when the position is a seat position, puts the member on that seat
     * and sets isUpSeat.
     */
    fun seatMember(position: Int, data: PrivateRoomMemberDataImpl?) {
        data?.let {
            addMember(position, it)
            if (position < seatEndPosition) {
                roomSeats.get(position).memberData = data
                it.isUpSeat = true
            }
            printLog("roomMember" + roomMember)
            printLog("seatsData" + roomSeats)
        }
    }

    fun getMemberByPosition(position: Int): PrivateRoomMemberDataImpl? {
        return roomMember.get(position)
    }

    fun getSeat(position: Int): PrivateRoomSeatDataImpl? {
        return roomSeats.get(position)
    }

    fun getMemberByUserId(userId: String): PrivateRoomMemberDataImpl? {
        return roomMemberUserIdMap.get(userId)
    }

    /**
     * Returns the backing list itself, so callers see later changes.
     */
    fun getSeatsData(): List<PrivateRoomSeatDataImpl> {
        return roomSeats
    }

    /**
     * Moves a member and clears speaking. It recomputes the master and deputy flags from both ends
     * and updates selfPosition when the member is the local user. Example with seatEndPosition 8,
     * moving from 5 to 2: seat 5 is emptied, seat 2 gets the member, and isUpSeat ends true.
     */
    fun changeMemberPosition(from: Int, to: Int) {
        getMemberByPosition(from)?.let {
            it.position = to
            it.speaking = false
            if (from == PrivateRoomTools.MASTER_POSITION) {
                it.isMaster = false
            }
            if (from == PrivateRoomTools.DEPUTY_POSITION) {
                it.isDeputy = false
            }
            if (to == PrivateRoomTools.MASTER_POSITION) {
                it.isMaster = true
            }
            if (to == PrivateRoomTools.DEPUTY_POSITION) {
                it.isDeputy = true
            }
            // Removing before putting keeps the member when from equals to; the reverse order
            // would delete it.
            roomMember.remove(from)
            roomMember.put(it.position, it)
            if (from < seatEndPosition) {
                // The old seat is cleared before the new one is filled, so a move between two
                // seats leaves isUpSeat true.
                roomSeats.get(from).memberData = null
                it.isUpSeat = false
            }

            if (to < seatEndPosition) {
                roomSeats.get(to).memberData = it
                it.isUpSeat = true
            }

            if (it.isSelf) {
                selfPosition = it.position
            }
            printMemberData()
        }
    }

    /**
     * Built from the id map, so the order follows HashMap iteration, not position.
     */
    fun getMembersData(): List<PrivateRoomMemberData> {
        val list = ArrayList<PrivateRoomMemberData>()
        roomMemberUserIdMap.forEach { entry ->
            list.add(entry.value)
        }
        return list
    }

    fun refreshData(enterRoomResult: EnterRoomResult) {
        // Only this entry point sets selfPosition; the restore variant leaves it unchanged.
        selfPosition = enterRoomResult.position
        val room = enterRoomResult.room
        refreshData(room)
    }

    fun refreshData(serverActionRestoreRoom: ServerActionRestoreRoom) {
        val roomInfo = serverActionRestoreRoom.room_info
        refreshData(roomInfo)
    }

    /**
     * Background values are replaced only when type or url differ, which sets
     * roomBackGroundChanged; any exception while reading them keeps the old values and reports no
     * change.
     */
    fun refreshData(roomInfo: EnterRoomResult.EnterRoomMessage) {
        try {
            val url = roomInfo.config.room_info.background.url
            val type = roomInfo.config.room_info.background.type
            if (TextUtils.equals(roomBackGroundType, type) && TextUtils.equals(roomBackGroundUrl, url)) {
                roomBackGroundChanged = false
            } else {
                roomBackGroundType = type
                roomBackGroundUrl = url
                roomBackGroundChanged = true
            }
        } catch (e: Exception) {
            e.printStackTrace()
            roomBackGroundChanged = false
        }
        // The like count is updated before the empty check, so it refreshes even when the user
        // list is missing.
        roomLikeCount = roomInfo.likeCount.toLong()
        val users = roomInfo.users

        val lockPositions = roomInfo.locked_positions ?: ArrayList()
        // With no users the method stops here, so members, seats, title, theme, password and the
        // image-sharing flag keep their previous values.
        if (users == null || users.size == 0) {
            return
        }
        // Both indexes are rebuilt from scratch, so members absent from the snapshot disappear.
        roomMember.clear()
        roomMemberUserIdMap.clear()

        users.forEach {
            val data = PrivateRoomTools.TurnIntoPrivateRoomMemberFromEnterResult(it.value)
            addMember(it.key, data)
        }

        // sync every seat's lock state and occupant with the new member list
        roomSeats.forEach { seat ->
            if (seat.isLock) {
                // A locked seat the server no longer lists as locked is unlocked and takes
                // whichever member the snapshot places there; one still listed is left as is.
                if (!lockPositions.contains(seat.position)) {
                    seat.isNeedRefresh = true
                    seat.isLock = false
                    val member = getMemberByPosition(seat.position)
                    if (member == null) {
                        seat.memberData = null
                    } else {
                        seat.memberData = member
                        member.isUpSeat = true
                    }
                }
            } else {
                val userOnSeat = seat.memberData
                // A newly locked seat is emptied, and its previous occupant loses isUpSeat, found
                // through the rebuilt id map, so only if still in the room.
                if (lockPositions.contains(seat.position)) {
                    seat.isNeedRefresh = true
                    seat.isLock = true
                    seat.memberData = null
                    userOnSeat?.let {
                        getMemberByUserId(it.memberId!!)?.isUpSeat = false
                    }
                } else {
                    val member = getMemberByPosition(seat.position)
                    // With the lock unchanged, the old occupant is compared with the snapshot
                    // member at this position. Example: seat 3 held A and the snapshot puts B
                    // there, so B is seated and marked up, A is marked down, and the seat is
                    // flagged.
                    if (userOnSeat == null && member == null) {
                        // seat stays empty
                    } else {
                        if (userOnSeat == null && member != null) {
                            seat.isNeedRefresh = true
                            seat.isLock = false
                            seat.memberData = member
                            member.isUpSeat = true
                        }
                        if (userOnSeat != null && member == null) {
                            seat.isNeedRefresh = true
                            seat.isLock = false
                            seat.memberData = null
                            getMemberByUserId(userOnSeat.memberId!!)?.isUpSeat = false
                        }
                        if (userOnSeat != null && member != null) {
                            // Same user on the same seat: the seat takes the fresh snapshot object
                            // without flagging a refresh, since the occupant is unchanged.
                            if (TextUtils.equals(userOnSeat.memberId, member.memberId)) {
                                seat.memberData = member
                                getMemberByUserId(member.memberId!!)?.isUpSeat = true
                            } else {
                                seat.isNeedRefresh = true
                                seat.isLock = false
                                seat.memberData = member
                                member.isUpSeat = true
                                getMemberByUserId(userOnSeat.memberId!!)?.isUpSeat = false
                            }
                        }
                    }
                }
            }
        }
        // Title, theme, password and the image-sharing flag are applied after seat reconciliation
        // and only when the snapshot had users.
        roomTitle = roomInfo.title
        roomTag = roomInfo.config.theme.tag
        roomTagColor = roomInfo.config.theme.tag_color
        roomIntroduce = roomInfo.config.theme.description
        roomPassword = roomInfo.password
        sendTempImageEnable = roomInfo.config.enable_share_image
        printMemberData()
    }

    fun addGiftMsg(giftMessageItem: GiftMessageItem) {
        // Each add method trims before appending, so the list tops out at maxChatMessageCount
        // items.
        clearChatDataIfNeed()
        chatMessageList.add(giftMessageItem)
    }

    fun addChatMsg(chatMessageItem: ChatMessageItem) {
        clearChatDataIfNeed()
        chatMessageList.add(chatMessageItem)
    }

    fun addTempPicture(tempPictureMessageItem: TempPictureMessageItem) {
        clearChatDataIfNeed()
        chatMessageList.add(tempPictureMessageItem)
    }

    fun addSysMsg(systemMessageItem: SystemMessageItem) {
        clearChatDataIfNeed()
        chatMessageList.add(systemMessageItem)
    }

    /**
     * Returns the live LinkedList, not a copy.
     */
    fun getChatMessageList(): List<Any> {
        return chatMessageList
    }

    /**
     * Empties all collections, including seats, so initSeats is needed again; settings fields,
     * selfPosition and the seat bounds are kept.
     */
    fun clear() {
        roomMember.clear()
        roomMemberUserIdMap.clear()
        roomSeats.clear()
        chatMessageList.clear()
        paperPlaneCache.clear()
    }

    fun addPaperPlane(paperPlane: PrivateRoomPaperPlane) {
        // Planes are appended in arrival order and stay until clearPaperPlaneCache or clear.
        paperPlaneCache.add(paperPlane)
    }

    fun getPaperPlaneCache(): List<PrivateRoomPaperPlane> {
        return paperPlaneCache
    }

    fun clearPaperPlaneCache() {
        paperPlaneCache.clear()
    }

    fun updateSendTempImageEnable(enable: Boolean) {
        this.sendTempImageEnable = enable
        printLog("updateSendTempImageEnable : $enable")
    }

    fun getSendTempImageEnable(): Boolean {
        return this.sendTempImageEnable
    }

    // drops the oldest messages once the chat list reaches its limit
    private fun clearChatDataIfNeed() {
        // Example: at 300 items, 30 are removed from the head, leaving 270, and the caller's
        // append makes 271.
        if (chatMessageList.size >= maxChatMessageCount) {
            for (i in 0 until chatClearMessageCount) {
                chatMessageList.removeAt(0)
            }
            printLog("chat data too many so clear" + chatClearMessageCount)
        }
    }

    private fun printLog(info: String) {
        Log.i("PrivateRoomDataSource", info)
    }

    private fun printMemberData() {
        printLog("roomMember" + roomMember)
        printLog("seatsData" + roomSeats)
    }
}
