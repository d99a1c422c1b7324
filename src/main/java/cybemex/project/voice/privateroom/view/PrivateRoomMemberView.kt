package cybemex.project.voice.privateroom.view

import com.common.lifecycle.Destroyable
import cybemex.project.voice.manager.VoiceEmotionManager

/**
 * One seat of the private room: shows its member (or empty or locked state) and reports clicks.
 */
interface PrivateRoomMemberView : Destroyable {

    /**
     * Redraws the seat only when its data says it changed.
     */
    fun refresh()

    /**
     * Redraws the seat whatever its data says.
     */
    fun refreshForce()

    fun refreshMemberState()

    fun setObserver(observer: PrivateRoomMemberViewObserver?)

    fun showEmotion(emotion: VoiceEmotionManager.Emotions.Emotion)

    fun turnIntoSpeaking(isSpeaking: Boolean)

    fun turnIntoLock()

    fun turnIntoUnLock()
}
