/*
 * Declares the contract a private voice room offers its screens: room info, member and seat
 * lookups, checks on the user's own status, keyed storage for data kept across a restore, audio
 * engine control and observer binding. It extends Destroyable and IBaseContext, adds its own
 * destroy with an optional callback, and refresh takes an EnterRoomResult.
 */
package cybemex.project.voice.privateroom

import com.common.lifecycle.Destroyable
import cybemex.project.common.context.IBaseContext
import cybemex.project.common.engine.IOrbitEngineObserver
import cybemex.project.common.model.EnterRoomResult
import cybemex.project.voice.privateroom.model.PrivateRoomMemberData
import cybemex.project.voice.privateroom.model.PrivateRoomSeatData

interface PrivateRoomContext : Destroyable, IBaseContext {

    //========================================base info======================================
    fun getRoomId(): String

    //房间类型
    fun getRoomType(): String

    fun getRoomPassword(): String

    //房间介绍
    fun getRoomIntroduce(): String

    //房间名
    fun getRoomTitle(): String

    //tag
    fun getTag(): String

    //tag文本颜色
    fun getTagColor(): String

    //从麦位上滑下去的保护时间
    fun getBlockUpSeatTime(): Long

    //当前房间在线人数
    fun getOnlineNumber(): Int

    fun getLikeCount(): Long

    fun getBackGroundUrl(): String

    fun getBackGroundType(): String

    fun isBackGroundChanged(): Boolean

    fun isSelfFreeStyle(): Boolean

    //========================================queue operation======================================
    fun getMember(position: Int): PrivateRoomMemberData?

    fun getMember(userId: String): PrivateRoomMemberData?

    fun getAllMembers(): MutableList<PrivateRoomMemberData>

    /**
     * A separate list from getAllMembers, and nothing here ties the two together, so callers
     * should not assume they match.
     */
    fun getAllMembersForShow(): MutableList<PrivateRoomMemberData>

    fun getAllMembersInSeats(): MutableList<PrivateRoomMemberData>

    fun getAllMembersOutSeats(): MutableList<PrivateRoomMemberData>

    fun getAllMembersWithOutMySelf(): MutableList<PrivateRoomMemberData>

    /**
     * Master and self lookups are nullable, so callers must handle a room where either member is
     * absent.
     */
    fun getMasterMember(): PrivateRoomMemberData?

    fun getSelfMember(): PrivateRoomMemberData?

    //========================================seat operation======================================

    fun getSelfPosition(): Int

    /**
     * Nullable for any position, so callers must null-check; getSeatsData returns the whole list
     * as non-null.
     */
    fun getSeatData(position: Int): PrivateRoomSeatData?

    fun getSeatsData(): MutableList<PrivateRoomSeatData>

    fun isLocked(position: Int): Boolean

    //是否是管理员
    fun isMaster(): Boolean

    //是否是副麦
    fun isDeputy(): Boolean

    fun isDeputyPosition(position: Int): Boolean

    fun isSelfPosition(position: Int): Boolean

    fun isOutSeat(position: Int): Boolean

    //====================================user status=============================================

    fun isSelf(userId: String): Boolean

    fun isSelfOutSeat(): Boolean

    fun isSelfUpSeat(): Boolean

    fun isUpSeat(position: Int): Boolean

    fun isSelfBanMic(): Boolean

    //=====================================user context============================================
    fun getChatMessageList(): List<Any>

    /**
     * Untyped and nullable, so callers cast the result and handle null; restoreData writes values
     * under a key.
     */
    fun getRestoreData(key: String): Any?

    //========================================restore data======================================
    fun getMinimize(): Boolean

    //可以按照自己的需求进行存储
    fun restoreData(key: String, data: Any)

    //========================================context funcs======================================
    fun restoreContext()

    fun openAudioEngine()

    /**
     * Takes an optional Runnable for work after closing; pass null when no follow-up is needed.
     */
    fun closeAudioEngine(complete: Runnable?)

    /**
     * Register and unregister should be paired with the same observer instance.
     */
    fun registerAudioObserver(audioObserver: IOrbitEngineObserver)

    fun unregisterAudioObserver(audioObserver: IOrbitEngineObserver)

    fun isAudioConnected(): Boolean

    fun refresh(result: EnterRoomResult)

    fun isMiniEnable(): Boolean

    fun setMinimize(isMinimize: Boolean)

    /**
     * Context observers are bound and unbound by instance, so unbind the same object that was
     * bound.
     */
    fun bindObserver(observer: PrivateRoomContextObserver)

    fun unBindObserver(observer: PrivateRoomContextObserver)

    /**
     * Teardown that accepts an optional Runnable for follow-up work; null means no callback.
     */
    fun destroy(runnable: Runnable?)

    fun isSendTempImageEnable():Boolean
}
