/*
 * Holds the live state of one private voice room and keeps it in step with the server. The
 * constructor sets up the seat slots, loads the enter reply through refresh and then subscribes to
 * events. Socket messages tagged with the room type reach handleMessage, which picks a handler by
 * message type. Each handler changes the data source, flags the affected seats for redraw, may add
 * a chat-list item, and then notifies observers. Audio server events update the connection flag
 * and go out to the audio observers. Most getters read straight from the data source, while the
 * restore map and the minimize flag keep view state between screens.
 */
package cybemex.project.voice.privateroom

import android.os.Build
import android.text.TextUtils
import cn.sytarex.sdk.model.User
import cn.sytarex.support.ChannelUtils
import cn.sytarex.support.JsonUtils
import com.R
import com.datasource.GlobalUserState
import com.garteria.RxHelper
import cybemex.project.MainApplication
import cybemex.project.common.engine.IOrbitEngineObserver
import cybemex.project.common.engine.OrbitEngineManager
import cybemex.project.common.engine.RoomSocketEngineHelper
import cybemex.project.common.event.ServerEvent
import cybemex.project.common.event.SocketEvent
import cybemex.project.common.exhibition.gift.GiftsSupervisor
import cybemex.project.common.model.EnterRoomResult
import cybemex.project.common.model.ServerMessageEnterResult
import cybemex.project.common.model.ServerMessageEvent
import cybemex.project.common.model.action.ServerActionRestoreRoom
import cybemex.project.common.utils.MessageUtils
import cybemex.project.voice.privateroom.datasource.PrivateRoomDataSource
import cybemex.project.voice.privateroom.model.ChatMessageItem
import cybemex.project.voice.privateroom.model.GiftMessageItem
import cybemex.project.voice.privateroom.model.PrivateRoomMemberData
import cybemex.project.voice.privateroom.model.PrivateRoomPaperPlane
import cybemex.project.voice.privateroom.model.PrivateRoomSeatData
import cybemex.project.voice.privateroom.model.SystemMessageItem
import cybemex.project.voice.privateroom.model.TempPictureMessageItem
import org.json.JSONObject

/**
 * The private room of one enter reply: keeps its data in a PrivateRoomDataSource, applies the
 * messages of the "privacy" room socket to it and tells the bound observers, on the main thread,
 * what changed. It also opens and closes the room's audio engine.
 */
class PrivateRoomContextImpl(result: EnterRoomResult) : PrivateRoomContext {

    /**
     * Holds all room, seat, member and message state; handlers change it before they notify, so
     * observers always read the updated values.
     */
    private val dataSource = PrivateRoomDataSource()
    /**
     * bindObserver refuses duplicates, so each observer is called at most once per notification.
     */
    private val observers = ArrayList<PrivateRoomContextObserver>()
    private val audioObservers = ArrayList<IOrbitEngineObserver>()
    /**
     * A free key/value stash for callers; restoreContext and destroy both empty it.
     */
    private val restoreData = HashMap<String, Any>()
    /**
     * Taken from the latest enter reply in refresh; while it is null, openAudioEngine does
     * nothing.
     */
    private var mediaServer: EnterRoomResult.RoomServerMessage? = null
    /**
     * Set true only by audio action 1; audio action 0 and closeAudioEngine set it false.
     */
    private var audioConnected = false
    private var minimize = false
    /**
     * Makes destroy run its teardown once; later calls only run their callback.
     */
    private var destroyed = false

    init {
        // The seat slots must exist before refresh, because refresh applies locks and places
        // members into them.
        dataSource.initSeats(PrivateRoomTools.MIN_POSITION, PrivateRoomTools.MAX_POSITION_REAL)
        // No observer can be bound yet, so the onRoomRefresh sent from refresh reaches nobody
        // here.
        refresh(result)
        // Runs after the data is loaded, so messages released by the room engine's start land on
        // filled state.
        listen()
    }

    private fun listen() {
        // Messages from any socket type other than "privacy" are ignored.
        RxHelper.create(this, ServerMessageEvent::class.java)
                .setFilter { TextUtils.equals(it.fromSocketType, ROOM_TYPE) }
                .setCallback { handleMessage(it) }
                .execute()
        RxHelper.create(this, ServerEvent.AudioServerEvent::class.java)
                .setCallback { onAudioServer(it.action) }
                .execute()
        // A failed reconnect of this room's socket is turned into a forced leave with the "network
        // unavailable" text.
        RxHelper.create(this, SocketEvent.ReConnectedFailedEvent::class.java)
                .setFilter { TextUtils.equals(it.intent, ROOM_TYPE) }
                .setCallback { notifyForceLeave(MessageUtils.getString(R.string.network_is_unavailable)) }
                .execute()
        // a gift or card picked for a member (ExhibitionsActivity) goes out over the room's socket
        RxHelper.create(this, SocketEvent.SocketSendGiftEvent::class.java)
                .setCallback { RoomSocketEngineHelper.SendGiftMessage(it.peer_id, it.gift_type, it.successCallBack::func, it.failedCallBack::func) }
                .execute()
        RxHelper.create(this, SocketEvent.SocketSendCardEvent::class.java)
                .setCallback { RoomSocketEngineHelper.SendCardMessage(it.peer_id, it.gift_type, it.successCallBack::func, it.failedCallBack::func) }
                .execute()
        // the room's messages held back since the enter are handed on once it listens
        MainApplication.getInstance().getRoomEngine().start()
    }

    //========================================base info======================================
    override fun getRoomId(): String = dataSource.roomId

    override fun getRoomType(): String = dataSource.roomType

    override fun getRoomPassword(): String = dataSource.roomPassword

    override fun getRoomIntroduce(): String = dataSource.roomIntroduce

    override fun getRoomTitle(): String = dataSource.roomTitle

    override fun getTag(): String = dataSource.roomTag

    override fun getTagColor(): String = dataSource.roomTagColor

    override fun getBlockUpSeatTime(): Long = dataSource.blockUpSeatDuration

    override fun getOnlineNumber(): Int = dataSource.getRoomMembersTotalCount()

    override fun getLikeCount(): Long = dataSource.roomLikeCount

    override fun getBackGroundUrl(): String = dataSource.roomBackGroundUrl

    override fun getBackGroundType(): String = dataSource.roomBackGroundType

    override fun isBackGroundChanged(): Boolean = dataSource.roomBackGroundChanged

    /**
     * False when the current user is not a member.
     */
    override fun isSelfFreeStyle(): Boolean = getSelfMember()?.isMemberFreeStyle ?: false

    //========================================queue operation======================================
    override fun getMember(position: Int): PrivateRoomMemberData? = dataSource.getMemberByPosition(position)

    override fun getMember(userId: String): PrivateRoomMemberData? = dataSource.getMemberByUserId(userId)

    /**
     * Returns a copy, so callers may sort or edit it without touching the data source.
     */
    override fun getAllMembers(): MutableList<PrivateRoomMemberData> = ArrayList(dataSource.getMembersData())

    override fun getAllMembersForShow(): MutableList<PrivateRoomMemberData> {
        val list = getAllMembers()
        // Sorts by memberPosition in ascending order; the sort is stable, so members with the same
        // position keep their order.
        list.sortBy { it.memberPosition }
        return list
    }

    /**
     * Both this list and the out-seat list come from the sorted list and split it by
     * PositionInUpSeat, so together they cover every member.
     */
    override fun getAllMembersInSeats(): MutableList<PrivateRoomMemberData> =
            getAllMembersForShow().filter { PrivateRoomTools.PositionInUpSeat(it.memberPosition) }.toMutableList()

    override fun getAllMembersOutSeats(): MutableList<PrivateRoomMemberData> =
            getAllMembersForShow().filter { !PrivateRoomTools.PositionInUpSeat(it.memberPosition) }.toMutableList()

    override fun getAllMembersWithOutMySelf(): MutableList<PrivateRoomMemberData> =
            getAllMembersForShow().filter { !it.isMemberSelf }.toMutableList()

    override fun getMasterMember(): PrivateRoomMemberData? = getMember(PrivateRoomTools.MASTER_POSITION)

    override fun getSelfMember(): PrivateRoomMemberData? = getMember(GlobalUserState.getGlobalState().userId ?: "")

    //========================================seat operation======================================
    override fun getSelfPosition(): Int = dataSource.selfPosition

    /**
     * Checks the bounds first: with 10 seats, positions -1 and 10 both return null instead of
     * throwing.
     */
    override fun getSeatData(position: Int): PrivateRoomSeatData? =
            if (position >= 0 && position < dataSource.getSeatsData().size) dataSource.getSeat(position) else null

    /**
     * A copy, like getAllMembers.
     */
    override fun getSeatsData(): MutableList<PrivateRoomSeatData> = ArrayList<PrivateRoomSeatData>(dataSource.getSeatsData())

    /**
     * A position with no seat counts as unlocked.
     */
    override fun isLocked(position: Int): Boolean = getSeatData(position)?.seatIsLock() ?: false

    override fun isMaster(): Boolean = getSelfPosition() == PrivateRoomTools.MASTER_POSITION

    override fun isDeputy(): Boolean = getSelfPosition() == PrivateRoomTools.DEPUTY_POSITION

    override fun isDeputyPosition(position: Int): Boolean = position == PrivateRoomTools.DEPUTY_POSITION

    override fun isSelfPosition(position: Int): Boolean = position == getSelfPosition()

    override fun isOutSeat(position: Int): Boolean = PrivateRoomTools.PositionInOutSeat(position)

    //====================================user status=============================================
    override fun isSelf(userId: String): Boolean = TextUtils.equals(userId, GlobalUserState.getGlobalState().userId)

    override fun isSelfOutSeat(): Boolean = isOutSeat(getSelfPosition())

    override fun isSelfUpSeat(): Boolean = isUpSeat(getSelfPosition())

    override fun isUpSeat(position: Int): Boolean = PrivateRoomTools.PositionInUpSeat(position)

    override fun isSelfBanMic(): Boolean = getSelfMember()?.isMemberBanMic ?: false

    //=====================================user context============================================
    override fun getChatMessageList(): List<Any> = dataSource.getChatMessageList()

    override fun getRestoreData(key: String): Any? = restoreData[key]

    override fun getMinimize(): Boolean = minimize

    override fun restoreData(key: String, data: Any) {
        // A second call with the same key replaces the earlier value.
        restoreData[key] = data
    }

    //========================================context funcs======================================
    override fun restoreContext() {
        // Resets only the view state; observers, room data and the audio engine are left as they
        // are.
        restoreData.clear()
        minimize = false
    }

    override fun openAudioEngine() {
        // Without a media server from the enter reply, no engine is started.
        val server = mediaServer ?: return
        val user = User()
        var channel = ChannelUtils.getChannel(MainApplication.getInstance())
        // On ABIs containing "86" (x86, x86_64) the engine user name becomes
        // "<channel>-x86_<userName>"; on other ABIs it is "<channel>_<userName>".
        if (Build.CPU_ABI.contains("86")) {
            channel = "$channel-x86"
        }
        user.setName(channel + "_" + GlobalUserState.getGlobalState().userName)
        user.setID(GlobalUserState.getGlobalState().userId)
        OrbitEngineManager.INSTANCE.start(MainApplication.getInstance(), getRoomId(), server, user)
    }

    override fun closeAudioEngine(complete: Runnable?) {
        // The flag is cleared at once, before the shutdown finishes, and audio observers get no
        // disconnect call from here.
        audioConnected = false
        OrbitEngineManager.INSTANCE.shutDown(complete)
    }

    override fun registerAudioObserver(audioObserver: IOrbitEngineObserver) {
        // A second registration of the same observer is ignored.
        if (!audioObservers.contains(audioObserver)) {
            audioObservers.add(audioObserver)
        }
    }

    override fun unregisterAudioObserver(audioObserver: IOrbitEngineObserver) {
        audioObservers.remove(audioObserver)
    }

    override fun isAudioConnected(): Boolean = audioConnected

    override fun refresh(result: EnterRoomResult) {
        val room = result.room
        // When the reply has no config, the room type falls back to ROOM_TYPE and mini mode to
        // enabled; a missing room_id becomes an empty id.
        dataSource.roomId = room.room_id ?: ""
        dataSource.roomType = room.config?.type ?: ROOM_TYPE
        dataSource.blockUpSeatDuration = result.block_upseat_duration
        dataSource.miniModeEnable = room.config?.mini_mode ?: true
        mediaServer = result.media_server
        // Lock state is set before refreshData, in the same order that restore_room uses.
        dataSource.initLockedSeats(room.locked_positions)
        dataSource.refreshData(result)
        // One onRoomRefresh is sent once all fields are set, so observers never see a half-applied
        // reply.
        notifyObservers { it.onRoomRefresh() }
    }

    override fun isMiniEnable(): Boolean = dataSource.miniModeEnable

    override fun setMinimize(isMinimize: Boolean) {
        minimize = isMinimize
    }

    override fun bindObserver(observer: PrivateRoomContextObserver) {
        if (!observers.contains(observer)) {
            observers.add(observer)
        }
    }

    override fun unBindObserver(observer: PrivateRoomContextObserver) {
        observers.remove(observer)
    }

    override fun destroy(runnable: Runnable?) {
        // Repeat calls skip the teardown and run the callback straight away.
        if (destroyed) {
            runnable?.run()
            return
        }
        destroyed = true
        RxHelper.register(this)
        // Observers are removed before the engine shutdown, so no room callbacks go out during
        // teardown.
        observers.clear()
        audioObservers.clear()
        restoreData.clear()
        dataSource.clear()
        // Balances the start() called at the end of listen.
        MainApplication.getInstance().getRoomEngine().releaseEngine()
        // The callback is handed on to the audio shutdown and is not run directly here.
        closeAudioEngine(runnable)
    }

    override fun destroy() {
        destroy(null)
    }

    override fun isSendTempImageEnable(): Boolean = dataSource.getSendTempImageEnable()

    //========================================socket messages======================================
    private fun handleMessage(event: ServerMessageEvent) {
        // A missing payload becomes an empty object, so every opt* read below returns its default.
        val payload = event.payload ?: JSONObject()
        // Any exception in a handler is printed and the message is dropped; later messages are
        // still handled.
        try {
            // Message types not listed here are ignored.
            when (event.type) {
                "join" -> handleJoin(payload)
                "leave", "kick_out" -> handleLeave(payload, TextUtils.equals(event.type, "kick_out"))
                "up_seat", "force_seat", "down_seat" -> handleMove(payload, TextUtils.equals(event.type, "down_seat"))
                "speak", "unspeak" -> {
                    // A missing position reads as 0.
                    val position = payload.optInt("position")
                    val speaking = TextUtils.equals(event.type, "speak")
                    dataSource.updateMemberSpeaking(position, speaking)
                    notifyObservers { it.onSpeaking(position, speaking) }
                }
                "chat" -> handleChat(payload)
                "system_msg" -> addSystemMessage(payload.optString("content"))
                "lock", "unlock" -> handleLock(payload, TextUtils.equals(event.type, "lock"))
                "like_room" -> {
                    // Without a "count" field the local count goes up by one, for example from 41
                    // to 42.
                    dataSource.roomLikeCount = payload.optLong("count", dataSource.roomLikeCount + 1)
                    notifyObservers { it.onRoomRefresh() }
                }
                "change_user_state" -> handleUserState(payload)
                "restore_room" -> {
                    val restore = JsonUtils.getGson().fromJson(payload.toString(), ServerActionRestoreRoom::class.java)
                    // The whole restore is skipped when the payload has no room_info.
                    if (restore?.room_info != null) {
                        dataSource.initLockedSeats(restore.room_info.locked_positions)
                        dataSource.refreshData(restore)
                        notifyObservers { it.onRoomRefresh() }
                    }
                }
                "update_theme" -> {
                    // Each field keeps its current value when its key is absent.
                    dataSource.roomTitle = payload.optString("title", dataSource.roomTitle)
                    dataSource.roomIntroduce = payload.optString("description", dataSource.roomIntroduce)
                    dataSource.roomTag = payload.optString("tag", dataSource.roomTag)
                    dataSource.roomTagColor = payload.optString("tag_color", dataSource.roomTagColor)
                    // The password changes only when the key is present, even if its value is
                    // empty.
                    if (payload.has("password")) {
                        dataSource.updateRoomPassword(payload.optString("password"))
                    }
                    notifyObservers { it.onRoomRefresh() }
                }
                "change_password" -> {
                    dataSource.updateRoomPassword(payload.optString("password"))
                    notifyObservers { it.onRoomRefresh() }
                }
                "update_background" -> {
                    dataSource.roomBackGroundUrl = payload.optString("url")
                    dataSource.roomBackGroundType = payload.optString("type")
                    // The flag is set here and never cleared in this class.
                    dataSource.roomBackGroundChanged = true
                    notifyObservers { it.onRoomRefresh() }
                }
                "enable_share_image" -> dataSource.updateSendTempImageEnable(payload.optBoolean("enable"))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun handleJoin(payload: JSONObject) {
        // The message is dropped when parsing gives null or the payload has no user.
        val enter = JsonUtils.getGson().fromJson(payload.toString(), ServerMessageEnterResult::class.java) ?: return
        val user = enter.user ?: return
        // The position is copied onto the user before conversion, so the member is built with its
        // seat.
        user.position = enter.position
        val member = PrivateRoomTools.TurnIntoPrivateRoomMemberFromEnterResult(user)
        dataSource.seatMember(enter.position, member)
        // When the joining member is the current user, selfPosition is updated too.
        if (member.isSelf) {
            dataSource.selfPosition = enter.position
        }
        // getOrNull skips the refresh flag for a position outside the seat list.
        dataSource.getSeatsData().getOrNull(enter.position)?.isNeedRefresh = true
        dataSource.addSysMsg(SystemMessageItem(MessageUtils.getString(R.string.str_comein, member.name)))
        notifyObservers {
            it.onSeatChanged(enter.position)
            it.onChatMessage()
        }
    }

    private fun handleLeave(payload: JSONObject, kickOut: Boolean) {
        val position = payload.optInt("position")
        // A leave for an empty position is ignored, with no system message.
        val member = dataSource.getMemberByPosition(position) ?: return
        dataSource.removeMemberAt(position)
        dataSource.getSeatsData().getOrNull(position)?.isNeedRefresh = true
        dataSource.addSysMsg(SystemMessageItem(MessageUtils.getString(R.string.str_leave, member.name)))
        notifyObservers {
            it.onSeatChanged(position)
            it.onChatMessage()
        }
        // Only a kick_out of the current user forces a leave, with an empty message; a plain leave
        // does not.
        if (kickOut && member.isSelf) {
            notifyForceLeave("")
        }
    }

    private fun handleMove(payload: JSONObject, down: Boolean) {
        // The member is found by user_id, so the source seat is its current position, not a value
        // from the payload.
        val member = dataSource.getMemberByUserId(payload.optString("user_id")) ?: return
        val from = member.position
        // A missing dest_position reads as 0.
        val to = payload.optInt("dest_position")
        dataSource.changeMemberPosition(from, to)
        dataSource.getSeatsData().getOrNull(from)?.isNeedRefresh = true
        dataSource.getSeatsData().getOrNull(to)?.isNeedRefresh = true
        // The text shows 1-based seat numbers: a move down from position 2 says seat "3".
        val text = if (down) {
            MessageUtils.getString(R.string.str_down_seat, member.name, (from + 1).toString())
        } else {
            MessageUtils.getString(R.string.str_up_seat, member.name, (to + 1).toString())
        }
        dataSource.addSysMsg(SystemMessageItem(text))
        notifyObservers {
            it.onSeatChanged(from)
            it.onSeatChanged(to)
            it.onChatMessage()
        }
    }

    private fun handleChat(payload: JSONObject) {
        val from = payload.optJSONObject("from")
        // A paper plane needs both a "from" object and a "to" key; any other chat falls through to
        // the normal handling.
        if (from != null && payload.has("to")) {
            // a paper plane (the server hands it only to the members it names)
            val sender = dataSource.getMemberByUserId(from.optString("id"))
            // The name and url are null when the sender is not a member.
            val plane = PrivateRoomPaperPlane(from.optString("id"), sender?.name, sender?.url,
                    from.optInt("position"), payload.optString("message"), getSelfPosition())
            dataSource.addPaperPlane(plane)
            notifyObservers { it.onPaperPlane(plane) }
            return
        }
        val position = payload.optInt("position")
        val member = dataSource.getMemberByPosition(position)
        // A sender who is not a member is labelled by a 1-based seat number, for example "5" for
        // position 4.
        val name = member?.name ?: (position + 1).toString()
        val gift = payload.optJSONObject("gift")
        val image = payload.optJSONObject("image")
        // A gift takes precedence over an image; an image counts only when "type" is "image";
        // anything else becomes plain text.
        when {
            gift != null -> {
                val toPosition = gift.optInt("to")
                val toName = dataSource.getMemberByPosition(toPosition)?.name ?: (toPosition + 1).toString()
                // The gift's sender position defaults to the chat's position when "from" is
                // absent.
                dataSource.addGiftMsg(GiftMessageItem(gift.optInt("from", position), name, toPosition, toName, GiftsSupervisor.GetSupportedTypeName(gift.optString("type"))))
            }
            image != null && TextUtils.equals(payload.optString("type"), "image") ->
                dataSource.addTempPicture(TempPictureMessageItem(position, member?.id, name, image.optString("url"), image.optLong("expire_time")))
            else -> dataSource.addChatMsg(ChatMessageItem(position, member?.id, name, payload.optString("message")))
        }
        notifyObservers { it.onChatMessage() }
    }

    private fun handleLock(payload: JSONObject, lock: Boolean) {
        val locks = ArrayList<Int>()
        val array = payload.optJSONArray("locked_positions")
        // A full "locked_positions" list replaces the lock state; without it, the single position
        // is added to or removed from the current locks.
        if (array != null) {
            for (i in 0 until array.length()) {
                locks.add(array.optInt(i))
            }
        } else {
            dataSource.getSeatsData().forEach { if (it.isLock) locks.add(it.position) }
            val position = payload.optInt("position")
            if (lock) locks.add(position) else locks.remove(position)
        }
        // Lock flags are taken before the update, so only seats whose lock state really changed
        // are flagged and notified; for example, locking seat 3 notifies seat 3 only.
        val before = dataSource.getSeatsData().map { it.isLock }
        dataSource.updateLock(locks)
        dataSource.getSeatsData().forEachIndexed { index, seat ->
            if (seat.isLock != before[index]) {
                seat.isNeedRefresh = true
                notifyObservers { it.onSeatChanged(seat.position) }
            }
        }
    }

    private fun handleUserState(payload: JSONObject) {
        val position = payload.optInt("position")
        val member = dataSource.getMemberByPosition(position) ?: return
        val state = payload.optString("state")
        // "limit" sets banMic, "free" sets freeStyle, and any other state clears both.
        member.banMic = TextUtils.equals(state, "limit")
        member.freeStyle = TextUtils.equals(state, "free")
        dataSource.getSeatsData().getOrNull(position)?.isNeedRefresh = true
        notifyObservers { it.onSeatChanged(position) }
    }

    private fun addSystemMessage(text: String) {
        dataSource.addSysMsg(SystemMessageItem(text))
        notifyObservers { it.onChatMessage() }
    }

    private fun onAudioServer(action: Int) {
        // Action 0 means disconnected and 1 means connected; any other action is ignored without
        // changing state.
        val connected = when (action) {
            0 -> false
            1 -> true
            else -> return
        }
        audioConnected = connected
        // Loops over a copy; the audio observers are told first, then the room observers.
        ArrayList(audioObservers).forEach { if (connected) it.onEngineConnect() else it.onEngineDisConnect() }
        notifyObservers { it.onAudioStateChanged(connected) }
    }

    private fun notifyForceLeave(message: String?) {
        notifyObservers { it.onForceLeave(message) }
    }

    private fun notifyObservers(action: (PrivateRoomContextObserver) -> Unit) {
        // Loops over a copy, so an observer may bind or unbind during its callback; observers are
        // called in the order they were bound.
        ArrayList(observers).forEach(action)
    }

    companion object {
        /**
         * Used as the socket-type filter, the reconnect intent, and the default room type in
         * refresh.
         */
        const val ROOM_TYPE = "privacy"
    }
}
