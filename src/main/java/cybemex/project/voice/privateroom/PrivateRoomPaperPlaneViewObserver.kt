/*
 * Callback for the response to a sent paper plane; the model argument may be null.
 */
package cybemex.project.voice.privateroom

import cybemex.project.voice.privateroom.model.PrivateRoomPaperPlane

interface PrivateRoomPaperPlaneViewObserver {

    /**
     * 纸飞机发出回应
     */
    fun onPaperPlaneReplay(privateRoomPaperPlane: PrivateRoomPaperPlane?)

}
