package cybemex.project.voice.privateroom.model

import com.common.api.Keepable
import cybemex.project.minigame.model.MiniGameUser

/**
 * Payload of "invite_be_refused" on the global socket: the invited user turned the private-room
 * invite down.
 */
class PrivateRoomSytarexRefused : Keepable {
    var type: String? = null
    var target_user: MiniGameUser? = null
    var target_user_id: String? = null
    var invite_user_id: String? = null
}
