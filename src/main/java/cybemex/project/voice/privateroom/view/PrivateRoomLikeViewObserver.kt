/*
 * Declares one no-argument callback, onLike, that an implementer supplies.
 */
package cybemex.project.voice.privateroom.view

interface PrivateRoomLikeViewObserver {

    fun onLike()

}
