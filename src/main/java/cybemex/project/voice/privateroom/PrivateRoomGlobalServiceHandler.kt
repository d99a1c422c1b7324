/*
 * Turns private-room socket messages into on-screen feedback and game-room join events. isCareType
 * declares which message types this handler accepts. handleMessage logs every call, then matches
 * the type string. For invite outcomes it posts a toast runnable to the main thread. For join_room
 * it parses the payload with Gson and posts the result on EventBus. Types that match no branch are
 * only logged.
 */
package cybemex.project.voice.privateroom

import android.text.TextUtils

import cn.sytarex.support.JsonUtils

import com.garteria.Logger
import com.garteria.MainThreadUtils
import com.toolkit.action.Printable
import com.datasource.GlobalUserState

import cybemex.project.common.BaseGlobalServiceHandler
import cybemex.project.common.IGlobalService
import cybemex.project.minigame.model.GlobalSocketJoinRoom
import cybemex.project.voice.privateroom.model.PrivateRoomSytarexRefused

import org.greenrobot.eventbus.EventBus

class PrivateRoomGlobalServiceHandler(globalService: IGlobalService?) : BaseGlobalServiceHandler(globalService), Printable<String> {

    /**
     * Only these two type strings are accepted, and a null type never matches.
     */
    override fun isCareType(type: String?): Boolean {
        return TextUtils.equals(type, "pri_room_server")
                || TextUtils.equals(type, "pri_room")
    }

    override fun handleMessage(type: String?, payload: String?) {
        printInfo("handleMessage type= $type,payload $payload")
        if (TextUtils.equals(type, "invited_success")) {
            MainThreadUtils.post(InviteSuccessRunnable)
        } else if (TextUtils.equals(type, "invite_is_vaild")) {
            MainThreadUtils.post(InviteValidRunnable)
        } else if (TextUtils.equals(type, "invite_be_refused")) {
            // The parsed payload may be null; InviteRefusedRunnable then shows nothing.
            val refused = JsonUtils.getGson().fromJson<PrivateRoomSytarexRefused>(payload, PrivateRoomSytarexRefused::class.java)
            MainThreadUtils.post(InviteRefusedRunnable(refused))
        }
        //加入游戏房间
        else if (TextUtils.equals(type, "join_room")) {
            // A join request is dropped while the global user state reports a game in progress, so
            // nothing reaches EventBus then.
            if (!GlobalUserState.getGlobalState().isGaming()) {
                val room = JsonUtils.getGson().fromJson<GlobalSocketJoinRoom>(payload, GlobalSocketJoinRoom::class.java)
                EventBus.getDefault().post(room)
            }
        }
    }

    override fun printInfo(info: String?) {
        Logger.info("PrivateRoomGlobalServiceHandler", info)
    }
}
