/*
 * Shows a long toast with the invitation-validity string, resolved to text through MessageUtils
 * first.
 */
package cybemex.project.voice.privateroom

import com.garteria.ToastUtils

import com.publicmodule.R

import cybemex.project.common.utils.MessageUtils

internal object InviteValidRunnable : Runnable {

    override fun run() {
        ToastUtils.showLong(MessageUtils.getString(R.string.mini_game_sytarex_vaild))
    }
}
