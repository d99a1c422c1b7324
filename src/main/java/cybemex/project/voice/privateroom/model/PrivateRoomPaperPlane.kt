package cybemex.project.voice.privateroom.model

/**
 * 纸飞机: a short message sent to members of the room. mSelfPosition is the receiver's own
 * position when it arrived; only a seated receiver can reply.
 */
class PrivateRoomPaperPlane(
        val fromUserId: String?,
        val fromUserName: String?,
        val fromUserIcon: String?,
        val fromPosition: Int,
        val text: String?,
        val mSelfPosition: Int
)
