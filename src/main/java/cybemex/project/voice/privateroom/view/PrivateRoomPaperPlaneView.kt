package cybemex.project.voice.privateroom.view

import com.common.lifecycle.Destroyable
import cybemex.project.voice.privateroom.model.PrivateRoomPaperPlane

/**
 * Shows received paper planes one at a time over the room.
 */
interface PrivateRoomPaperPlaneView : Destroyable {

    fun addPaperPlane(paperPlaneList: List<PrivateRoomPaperPlane>?)

    fun addPaperPlane(paperPlane: PrivateRoomPaperPlane)

    fun clearPaperPlane()
}
