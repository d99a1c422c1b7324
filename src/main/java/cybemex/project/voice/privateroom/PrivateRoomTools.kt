/*
 * Converts room-entry payloads into private-room member records, setting the self, master and
 * deputy flags from the current user id and the seat position. It also maps seat positions to seat
 * categories and tag drawables, copies member lists into game member records, and passes seat-up
 * requests to the socket helper. The object holds no mutable state: every method works only on its
 * arguments, the shared position constants and the global user id, so calls can come in any order.
 */
package cybemex.project.voice.privateroom

import android.os.Build
import android.text.Html
import android.text.TextUtils
import android.widget.TextView
import com.datasource.GlobalUserState
import com.R
import cybemex.project.common.engine.RoomSocketEngineHelper
import cybemex.project.common.model.EnterRoomResult
import cybemex.project.common.model.ServerMessageEnterResult
import cybemex.project.game.component.GameMember
import cybemex.project.voice.privateroom.model.PrivateRoomMemberData
import cybemex.project.voice.privateroom.model.PrivateRoomMemberDataImpl

object PrivateRoomTools {

    /**
     * Copies each field of the enter-result item and turns a null enter_time into an empty string.
     * The flags are only ever set to true: self when the id matches the global user id, master at
     * position 0 and deputy at position 1, so a seat-0 item gets master but never deputy.
     */
    fun TurnIntoPrivateRoomMemberFromEnterResult(enterRoomUserItem: EnterRoomResult.EnterRoomUserItem): PrivateRoomMemberDataImpl {
        val memberData = PrivateRoomMemberDataImpl()
        memberData.position = enterRoomUserItem.position
        memberData.id = enterRoomUserItem.id
        memberData.level = enterRoomUserItem.level
        memberData.name = enterRoomUserItem.name
        memberData.sex = enterRoomUserItem.sex
        memberData.url = enterRoomUserItem.avatar
        memberData.speaking = enterRoomUserItem.speaking
        memberData.signature = enterRoomUserItem.signature
        memberData.enterTime = enterRoomUserItem.enter_time ?: ""
        memberData.freeStyle = enterRoomUserItem.isFreeStyle()
        memberData.banMic = enterRoomUserItem.isBanMic()

        if (TextUtils.equals(enterRoomUserItem.id, GlobalUserState.getGlobalState().userId)) {
            memberData.self = true
        }
        if (enterRoomUserItem.position == MASTER_POSITION) {
            memberData.master = true
        }
        if (enterRoomUserItem.position == DEPUTY_POSITION) {
            memberData.deputy = true
        }

        return memberData
    }

    /**
     * Same conversion for the server-message payload, with three differences: speaking is forced
     * to false, freeStyle and banMic are not set, and level arrives as text. A null level becomes
     * 0, while non-numeric text makes Integer.parseInt throw NumberFormatException out of this
     * method.
     */
    fun TurnIntoPrivateRoomMemberFromEnterResult(enterRoomUserItem: ServerMessageEnterResult.ServerMessageEnterResultUser): PrivateRoomMemberDataImpl {
        val memberData = PrivateRoomMemberDataImpl()
        memberData.position = enterRoomUserItem.position
        memberData.id = enterRoomUserItem.id
        memberData.name = enterRoomUserItem.name
        //这里的赋值方式有两种.
        memberData.level = if (enterRoomUserItem.level != null) Integer.parseInt(enterRoomUserItem.level) else 0
        memberData.sex = enterRoomUserItem.sex
        memberData.url = enterRoomUserItem.avatar
        memberData.signature = enterRoomUserItem.signature
        memberData.enterTime = enterRoomUserItem.enter_time ?: ""
        memberData.speaking = false

        if (TextUtils.equals(enterRoomUserItem.id, GlobalUserState.getGlobalState().userId)) {
            memberData.self = true
        }
        if (enterRoomUserItem.position == MASTER_POSITION) {
            memberData.master = true
        }
        if (enterRoomUserItem.position == DEPUTY_POSITION) {
            memberData.deputy = true
        }

        return memberData
    }

    /**
     * On API 24 and above, the mode-taking overload is used with legacy mode; older devices fall
     * back to the single-argument overload.
     */
    fun FillTextViewByHtml(textView: TextView, source: String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textView.text = Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY)
        } else {
            textView.text = Html.fromHtml(source)
        }
    }

    /**
     * Seat positions 0 and 1 mark the master and the deputy, so a member's flags follow directly
     * from where they sit.
     */
    val MASTER_POSITION = 0
    val DEPUTY_POSITION = 1
    val MIN_POSITION = 0;
    val MAX_POSITION_REAL = 6; //所有的位置最大编号.
    val MAX_POSITION = 5; //正常玩家 0 - 5.

    val DEFAULT_BACKGROUND_WIDTH = 750;
    val DEFAULT_BACKGROUND_HEIGHT = 1334;

    /**
     * True for any position above 5, so position 6 counts as an out seat and negative positions do
     * not.
     */
    fun PositionInOutSeat(position: Int): Boolean {
        return position > MAX_POSITION
    }

    fun IsMaster(position: Int?): Boolean {
        return position != null && position == MASTER_POSITION
    }

    /**
     * Covers 0 to 5 inclusive because of the strict less-than against 6, which makes this check
     * the complement of PositionInOutSeat for non-negative positions.
     */
    fun PositionInUpSeat(position: Int): Boolean {
        return position >= MIN_POSITION && position < MAX_POSITION_REAL
    }

    val REQUEST_FRIEND = "private_room_request_friend"

    // Looks up the drawable "voice_tag_<position + 1>" by field name, falling back to voice_tag_other
    fun MessageItemPositionIv(position: Int): Int {
        // Position 2 reads the field voice_tag_3, and position 6 gives 7, which is above 6, so it
        // skips the lookup and returns voice_tag_other. If the named field is missing, the
        // exception is printed and the fallback is still returned.
        var realPosition: Int = position + 1
        if (realPosition <= MAX_POSITION_REAL) {
            try {
                // getInt(null) reads the static int field without needing an instance.
                return R.drawable::class.java.getDeclaredField("voice_tag_" + realPosition).getInt(null)
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            } catch (e: NoSuchFieldException) {
                e.printStackTrace();
            }
        }
        return R.drawable.voice_tag_other
    }

    val DEFAULT_TAG_COLOR = "ffff8eff"

    /**
     * Builds a new list in the same order as the input, carrying over only position, id, icon,
     * name and sex; the input list is not changed.
     */
    fun PrivateRoomMembersTurnIntoGameMembers(privateMembers: MutableList<PrivateRoomMemberData>): MutableList<GameMember.MemberRecord> {
        val gameMembers = ArrayList<GameMember.MemberRecord>()
        for (item in privateMembers) {
            val gameMember = GameMember.MemberRecord()
            gameMember.position = item.memberPosition
            gameMember.userId = item.memberId
            gameMember.avatarUrl = item.memberIcon
            gameMember.userName = item.memberName
            gameMember.sex = item.memberSex
            gameMembers.add(gameMember)
        }
        return gameMembers
    }

    fun ExecActionUpSeat(position: Int) {
        RoomSocketEngineHelper.sendUpSeat(position)
    }
}
