package cybemex.project.voice.privateroom.view

/**
 * Clicks of the private room's title bar.
 */
interface PrivateRoomTitleObserver {

    fun onManageRoom()

    fun onInvite()

    fun onMinimize()

    fun onOnlineNumber()

    fun onExit()

    fun onManageTag()
}
