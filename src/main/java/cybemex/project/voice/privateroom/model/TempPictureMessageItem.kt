package cybemex.project.voice.privateroom.model

/**
 * A picture shown for a limited time (expireTime milliseconds once opened), sent by the member at
 * position.
 */
class TempPictureMessageItem(val position: Int, val userId: String?, val name: String?, val url: String?, val expireTime: Long) {
    /**
     * Set once the picture has been opened and its time has run out.
     */
    var expired = false
}
