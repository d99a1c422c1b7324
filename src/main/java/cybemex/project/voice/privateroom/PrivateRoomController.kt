package cybemex.project.voice.privateroom

import cn.sytarex.service.SytarexApplication
import java.io.File

/**
 * Shared helpers of the private room screen.
 */
object PrivateRoomController {

    /**
     * The folder where received temporary pictures are kept while the room is open.
     */
    @JvmStatic
    fun tempPicturePath(): String {
        val dir = File(SytarexApplication.getInstance().cacheDir, "private_room_temp_picture")
        dir.mkdirs()
        return dir.absolutePath
    }
}
