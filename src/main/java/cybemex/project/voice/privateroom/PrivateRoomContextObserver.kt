package cybemex.project.voice.privateroom

import cybemex.project.voice.privateroom.model.PrivateRoomPaperPlane

/**
 * What a PrivateRoomContext tells the screen bound to it. Calls come on the main thread.
 */
interface PrivateRoomContextObserver {

    /**
     * Room info, members and seats were replaced (enter, restore, reconnect).
     */
    fun onRoomRefresh()

    /**
     * The seat at position changed (member up, down, moved, locked or unlocked).
     */
    fun onSeatChanged(position: Int)

    fun onSpeaking(position: Int, isSpeaking: Boolean)

    /**
     * A chat, gift, picture or system line was added to getChatMessageList().
     */
    fun onChatMessage()

    fun onPaperPlane(paperPlane: PrivateRoomPaperPlane)

    fun onAudioStateChanged(connected: Boolean)

    /**
     * The room is gone for this user (kicked out, room closed, connection lost); message may be
     * empty.
     */
    fun onForceLeave(message: String?)
}
