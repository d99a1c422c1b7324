package cybemex.project.voice.privateroom.model

/**
 * A gift sent in the room, shown in the chat list as "from → to: gift".
 */
class GiftMessageItem(val fromPosition: Int, val fromName: String?, val toPosition: Int, val toName: String?, val giftName: String?)
