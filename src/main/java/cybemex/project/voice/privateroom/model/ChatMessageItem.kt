package cybemex.project.voice.privateroom.model

/**
 * A text line of the room chat, sent by the member at position.
 */
class ChatMessageItem(val position: Int, val userId: String?, val name: String?, val message: String?)
