package cybemex.project.voice.privateroom.model

/**
 * One preset tag of the settings grid (text with its border color); isSelected marks the chosen
 * one. Built from the room config's VoiceRoomConfigAPI.PrivateRoomTagItem, which has no selection
 * state.
 */
class PrivateRoomTagItem(val color: String, val text: String) {
    var isSelected = false
}
