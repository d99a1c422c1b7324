package cybemex.project.voice.privateroom.view

import com.common.lifecycle.Destroyable

interface PrivateRoomLikeView : Destroyable {

    fun startLoad()

    fun getRestore(): PrivateRoomLikeViewImpl.RestoreData

    /**
     * Accepts null, so callers may pass no saved state.
     */
    fun restore(data: PrivateRoomLikeViewImpl.RestoreData?)


}
