/*
 * Merges the paper-plane, speak, title, member, like and tool-box observer interfaces into one
 * type. A single implementer then receives every private-room view callback.
 */
package cybemex.project.voice.privateroom

import cybemex.project.voice.privateroom.view.PrivateRoomLikeViewObserver
import cybemex.project.voice.privateroom.view.PrivateRoomMemberViewObserver
import cybemex.project.voice.privateroom.view.PrivateRoomSpeakObserver
import cybemex.project.voice.privateroom.view.PrivateRoomTitleObserver
import cybemex.project.voice.privateroom.view.PrivateRoomToolBoxViewObserver

interface PrivateRoomObserver : PrivateRoomPaperPlaneViewObserver,
        PrivateRoomSpeakObserver,
        PrivateRoomTitleObserver,
        PrivateRoomMemberViewObserver,
        PrivateRoomLikeViewObserver,
        PrivateRoomToolBoxViewObserver {
}
