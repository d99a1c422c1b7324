/*
 * Builds one member view per seat position and forwards per-seat updates to it. init walks the
 * positions from MIN_POSITION up to, but not including, MAX_POSITION_REAL. For each one it finds
 * the container by reflecting on R.id and stores the created view in a SparseArray keyed by
 * position. The other methods look up the position and do nothing when no view exists there. init
 * must run before them, and destroy tears down every view and empties the array.
 */
package cybemex.project.voice.privateroom.view

import android.util.SparseArray
import android.view.View
import com.R
import com.garteria.SparseArrayUtils
import com.common.lifecycle.Destroyable
import cybemex.project.voice.manager.VoiceEmotionManager
import cybemex.project.voice.privateroom.PrivateRoomContext
import cybemex.project.voice.privateroom.PrivateRoomTools

class PrivateRoomMembersView : Destroyable {

    /**
     * Maps a seat position to its view. A position whose setup failed has no entry.
     */
    private var mPrivateRoomMember = SparseArray<PrivateRoomMemberView>()

    fun init(rootView: View, context: PrivateRoomContext, privateRoomMemberViewObserver: PrivateRoomMemberViewObserver) {
        var position: Int = PrivateRoomTools.MIN_POSITION
        while (position < PrivateRoomTools.MAX_POSITION_REAL) {
            val containerName = "position_" + position + "_container"
            try {
                // For position 3 this reads the R.id field position_3_container. A missing field
                // throws and is caught below.
                val viewId = R.id::class.java.getField(containerName).getInt(null)
                val memberViewContainer: View = rootView.findViewById(viewId)
                // If there is no seat data, the !! throws, the exception is caught below, and the
                // seat is skipped.
                val contextData = context.getSeatData(position)!!
                val memberView = PrivateRoomMemberViewImpl(position, memberViewContainer, contextData)
                memberView.refresh()
                memberView.setObserver(privateRoomMemberViewObserver)
                mPrivateRoomMember.put(position, memberView)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            position++
        }
    }

    fun refreshAll() {
        var position: Int = PrivateRoomTools.MIN_POSITION
        while (position < PrivateRoomTools.MAX_POSITION_REAL) {
            // refreshAll calls refreshForce, while refresh(position) calls plain refresh.
            mPrivateRoomMember.get(position)?.refreshForce()
            position++
        }
    }

    fun refresh(position: Int) {
        mPrivateRoomMember.get(position)?.let {
            it.refresh()
        }
    }

    fun refreshMemberState(position: Int) {
        mPrivateRoomMember.get(position)?.let {
            it.refreshMemberState()
        }
    }

    fun emotion(position: Int, emotion: VoiceEmotionManager.Emotions.Emotion) {
        mPrivateRoomMember.get(position)?.let {
            it.showEmotion(emotion)
        }
    }

    fun speak(position: Int, isSpeaking: Boolean) {
        mPrivateRoomMember.get(position)?.let {
            it.turnIntoSpeaking(isSpeaking)
        }
    }

    /**
     * The flag chooses between the lock and unlock transitions on the seat's view.
     */
    fun lock(position: Int, isLock: Boolean) {
        if (isLock) {
            mPrivateRoomMember.get(position)?.let {
                it.turnIntoLock()
            }
        } else {
            mPrivateRoomMember.get(position)?.let {
                it.turnIntoUnLock()
            }
        }
    }

    fun getPrivateRoomMemberView(position: Int): PrivateRoomMemberView? {
        return mPrivateRoomMember.get(position)
    }

    override fun destroy() {
        // Each view is destroyed before the array is cleared, so no destroyed view stays
        // reachable.
        SparseArrayUtils.destroyAll(mPrivateRoomMember) { it.destroy() }
        mPrivateRoomMember.clear()
    }

}
