/*
 * Shows a long toast telling the user that an invitation succeeded.
 */
package cybemex.project.voice.privateroom

import com.garteria.ToastUtils

import com.publicmodule.R

internal object InviteSuccessRunnable : Runnable {

    override fun run() {
        ToastUtils.showLong(R.string.mini_game_sytarex_success)
    }

}
