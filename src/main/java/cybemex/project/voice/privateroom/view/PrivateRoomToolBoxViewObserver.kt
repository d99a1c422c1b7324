package cybemex.project.voice.privateroom.view

/**
 * The private room's tool box: paper planes, temporary pictures and the room background.
 */
interface PrivateRoomToolBoxViewObserver {

    fun onSendPaperPlane()

    fun onSendTempPicture()

    fun onChangeBackGround()
}
