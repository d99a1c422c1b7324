/*
 * Base for private-room screens: each instance registers with the voice room's activity manager in
 * onCreate, and closeActivity unregisters it before finishing.
 */
package cybemex.project.voice.privateroom

import android.os.Bundle
import cybemex.project.common.activity.SafeActivity
import cybemex.project.voice.manager.VoiceRoomCommander

open class PrivateRoomBaseActivity : SafeActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        VoiceRoomCommander.ActivityManager.RegisterActivity(this)
    }

    override fun onActivityWindowInitFinish() {

    }

    override fun closeActivity() {
        VoiceRoomCommander.ActivityManager.UnRegisterActivity(this)
        finish()
    }

}
