/*
 * Builds one seat's widgets in the given container at construction: a 56dp head with a speaking
 * badge and an emotion overlay, above a single-line name. Each redraw reads the
 * PrivateRoomSeatData passed in, and refresh redraws only when that data is flagged, clearing the
 * flag afterwards. destroy releases the handler, detaches the click listener and drops the
 * observer.
 */
package cybemex.project.voice.privateroom.view

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.R
import com.garteria.ImageLoader
import com.garteria.view.ScreenUtils
import cybemex.project.common.utils.SafeHandler
import cybemex.project.voice.manager.VoiceEmotionManager
import cybemex.project.voice.privateroom.model.PrivateRoomSeatData

/**
 * The seat at position, drawn inside its container: head, name and a speaking mark, or the empty
 * or locked seat. A click goes to the observer as member, empty or locked seat click. An emotion
 * is shown over the head for a few seconds.
 */
class PrivateRoomMemberViewImpl(private val position: Int, container: View, private val seatData: PrivateRoomSeatData) :
        PrivateRoomMemberView, View.OnClickListener {

    /**
     * An emotion stays visible for 3000 ms after the latest showEmotion call.
     */
    private val mEmotionShowTime = 3000L
    private val mContainer: ViewGroup = container as ViewGroup
    private val mHead: ImageView
    private val mName: TextView
    private val mSpeaking: ImageView
    private val mEmotion: ImageView
    private val mHandler = SafeHandler()
    private var mObserver: PrivateRoomMemberViewObserver? = null
    /**
     * Kept as one Runnable instance so showEmotion can cancel a pending hide with removeCallbacks
     * before posting a new one.
     */
    private val mHideEmotion = Runnable { mEmotion.visibility = View.GONE }

    init {
        val context = mContainer.context
        val headSize = ScreenUtils.dpToPx(56f)
        val column = LinearLayout(context)
        column.orientation = LinearLayout.VERTICAL
        column.gravity = Gravity.CENTER_HORIZONTAL

        val headFrame = FrameLayout(context)
        mHead = ImageView(context)
        mHead.scaleType = ImageView.ScaleType.CENTER_CROP
        headFrame.addView(mHead, FrameLayout.LayoutParams(headSize, headSize))
        mSpeaking = ImageView(context)
        mSpeaking.setImageResource(R.drawable.drawable_werewolf_member_speak)
        mSpeaking.visibility = View.GONE
        // The badge is a third of the head, headSize / 3 pixels with integer division, pinned to
        // the bottom end corner.
        headFrame.addView(mSpeaking, FrameLayout.LayoutParams(headSize / 3, headSize / 3, Gravity.BOTTOM or Gravity.END))
        mEmotion = ImageView(context)
        mEmotion.visibility = View.GONE
        // Added after the head and badge, so in the FrameLayout the emotion draws on top of both.
        headFrame.addView(mEmotion, FrameLayout.LayoutParams(headSize, headSize))
        column.addView(headFrame, LinearLayout.LayoutParams(headSize, headSize))

        mName = TextView(context)
        mName.setTextColor(Color.WHITE)
        mName.textSize = 12f
        mName.setSingleLine(true)
        column.addView(mName, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        mContainer.addView(column, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        // The whole container takes the clicks, not only the head.
        mContainer.setOnClickListener(this)
    }

    override fun refresh() {
        if (seatData.seatNeedRefresh()) {
            refreshForce()
        }
    }

    override fun refreshForce() {
        if (seatData.seatIsLock()) {
            turnIntoLock()
        } else {
            turnIntoUnLock()
        }
        // Clearing the flag after drawing makes later refresh calls skip this seat until the data
        // is flagged again.
        seatData.seatRefreshDone()
    }

    override fun refreshMemberState() {
        val member = seatData.getSeatMemberData()
        turnIntoSpeaking(member != null && member.isMemberSpeaking)
    }

    override fun setObserver(observer: PrivateRoomMemberViewObserver?) {
        mObserver = observer
    }

    override fun showEmotion(emotion: VoiceEmotionManager.Emotions.Emotion) {
        // Emotions are ignored while the seat holds no member.
        if (seatData.getSeatMemberData() == null) {
            return
        }
        // Cancels the hide of an earlier emotion, so a second emotion within three seconds gets
        // its own full 3000 ms.
        mHandler.removeCallbacks(mHideEmotion)
        mEmotion.visibility = View.VISIBLE
        // A non-zero thumbId selects a bundled drawable; otherwise the image is loaded from the
        // emotion's url.
        if (emotion.thumbId != 0) {
            mEmotion.setImageResource(emotion.thumbId)
        } else {
            ImageLoader.load(mContainer.context, emotion.url, mEmotion)
        }
        mHandler.postDelaySafely(mHideEmotion, mEmotionShowTime)
    }

    override fun turnIntoSpeaking(isSpeaking: Boolean) {
        mSpeaking.visibility = if (isSpeaking) View.VISIBLE else View.GONE
    }

    override fun turnIntoLock() {
        mHead.setImageResource(R.drawable.lock_voice_chair)
        // Locked and empty seats show their one-based number, so position 0 reads 1.
        mName.text = (position + 1).toString()
        turnIntoSpeaking(false)
        mEmotion.visibility = View.GONE
    }

    override fun turnIntoUnLock() {
        val member = seatData.getSeatMemberData()
        if (member == null) {
            mHead.setImageResource(R.mipmap.vocie_be_seat_bg)
            mName.text = (position + 1).toString()
            turnIntoSpeaking(false)
            mEmotion.visibility = View.GONE
        } else {
            ImageLoader.load(mContainer.context, member.memberIcon, mHead, R.drawable.default_head)
            mName.text = member.memberName
            // Unlike the empty branch, the emotion view is left alone, so an emotion already
            // showing for this member keeps its timer.
            turnIntoSpeaking(member.isMemberSpeaking)
        }
    }

    override fun onClick(v: View?) {
        // Lock is checked first, so a locked seat reports onLockedSeatClick even when it holds a
        // member; only unlocked seats split into empty and member clicks.
        when {
            seatData.seatIsLock() -> mObserver?.onLockedSeatClick(position)
            seatData.getSeatMemberData() == null -> mObserver?.onEmptySeatClick(position)
            else -> mObserver?.onMemberClick(position)
        }
    }

    override fun destroy() {
        mHandler.release()
        // With the listener and observer removed, no click reaches the observer after destroy.
        mContainer.setOnClickListener(null)
        mObserver = null
    }
}
