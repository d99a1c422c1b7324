package cybemex.project.voice.privateroom.view

import cybemex.project.voice.manager.VoiceEmotionManager

/**
 * Actions of the private room's speak bar. The onSwitch and onBefore calls return whether the
 * action may go ahead.
 */
interface PrivateRoomSpeakObserver {

    fun onSwitchToHand(): Boolean

    fun onSwitchToMouse(): Boolean

    fun onShowGiftDialog()

    fun onBeforeSendEmotion(): Boolean

    fun onSendEmotion(emotion: VoiceEmotionManager.Emotions.Emotion)
}
