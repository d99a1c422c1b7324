package cybemex.project.voice.privateroom

import com.garteria.ToastUtils

import com.publicmodule.R

import cybemex.project.common.utils.MessageUtils
import cybemex.project.voice.privateroom.model.PrivateRoomSytarexRefused

/**
 * A null refused shows nothing when run; a null target_user passes a null id into the message.
 */
internal class InviteRefusedRunnable(private val refused: PrivateRoomSytarexRefused?) : Runnable {

    override fun run() {
        val current = refused ?: return
        ToastUtils.showLong(MessageUtils.getString(R.string.str_private_room_chat_sytarex_be_refused, current.target_user?.id))
    }
}
