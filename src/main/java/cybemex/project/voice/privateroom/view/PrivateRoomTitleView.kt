/*
 * Looks up the title bar's views in a root ViewGroup, registers itself as the click listener on
 * six of them, and passes each click to a PrivateRoomObserver method chosen by view id. Callers
 * push state in through setters: the Wi-Fi icon, which buttons show for the current role, the room
 * id and online count, the like count, and a tag with a coloured border. The room id and online
 * count are formatted from string resources and rendered as HTML by PrivateRoomTools. destroy()
 * clears only the observer, so the views stay bound but clicks stop reaching anyone.
 */
package cybemex.project.voice.privateroom.view

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.garteria.view.CornerTextView
import com.common.lifecycle.Destroyable
import com.R

import cybemex.project.common.utils.MessageUtils
import cybemex.project.voice.privateroom.PrivateRoomObserver
import cybemex.project.voice.privateroom.PrivateRoomTools

class PrivateRoomTitleView(
        mRootView: ViewGroup,
        privateRoomObserver: PrivateRoomObserver
) : View.OnClickListener, Destroyable {

    /**
     * Nullable so destroy() can clear it, and every click branch calls it with ?. so that a click
     * after destroy() does nothing.
     */
    private var mPrivateRoomObserver: PrivateRoomObserver? = privateRoomObserver

    private var mTitleManager: View
    private var mTitleSytarex: View
    private var mTitleSmall: View
    private var mTitleBack: View
    private var mAudioWifi: ImageView
    private var mRoomId: TextView
    private var mOnLineNumberContainer: View
    private var mOnLineNumberText: TextView
    private var mRoomLike: TextView
    //tag
    private var mTagContainer: View
    private var mTagText: CornerTextView
    private var mTagIntroduce: TextView

    /**
     * Each lookup assumes its id exists in mRootView, so a missing view makes construction fail at
     * the assignment or cast.
     */
    init {
        mTitleManager = mRootView.findViewById(R.id.manage)
        mTitleManager.setOnClickListener(this)
        mTitleSytarex = mRootView.findViewById(R.id.sytarex)
        mTitleSytarex.setOnClickListener(this)
        mTitleSmall = mRootView.findViewById(R.id.be_small)
        mTitleSmall.setOnClickListener(this)
        mTitleBack = mRootView.findViewById(R.id.id_back)
        mTitleBack.setOnClickListener(this)
        mAudioWifi = mRootView.findViewById<View>(R.id.id_audio_wifi) as ImageView
        mRoomId = mRootView.findViewById<View>(R.id.room_id) as TextView
        mOnLineNumberContainer = mRootView.findViewById(R.id.id_online_number_container)
        mOnLineNumberContainer.setOnClickListener(this)
        mRoomLike = mRootView.findViewById<View>(R.id.like_number) as TextView
        mOnLineNumberText = mRootView.findViewById<View>(R.id.id_online_number) as TextView
        //tag
        mTagContainer = mRootView.findViewById(R.id.tag_container)
        mTagText = mRootView.findViewById<View>(R.id.tag_text) as CornerTextView
        // A parse failure is only logged, and construction continues with the view's own border
        // colour.
        try {
            mTagText.setBorderColor(Color.parseColor("#ff8eff"))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        mTagIntroduce = mRootView.findViewById<View>(R.id.tag_introduce) as TextView
        mTagContainer.setOnClickListener(this)
    }

    /**
     * true shows the disconnect icon and false shows the connect icon.
     */
    fun audioWifiState(isDisConnect: Boolean) {
        if (isDisConnect) {
            mAudioWifi.setImageResource(R.mipmap.wifi_disconnect)
        } else {
            mAudioWifi.setImageResource(R.mipmap.wifi_connect)
        }
    }

    /**
     * Showing the container first undoes an earlier goneTag(). Every '#' is stripped and one is
     * put back, so "ff8eff" and "#ff8eff" both parse as "#ff8eff". An unparseable colour is
     * logged, and the previous border colour stays.
     */
    private fun setTag(tag: String, introduce: String, color: String) {
        mTagContainer.visibility = View.VISIBLE
        mTagText.text = tag
        mTagIntroduce.text = introduce
        try {
            mTagText.setBorderColor(Color.parseColor("#${color.replace("#", "")}"))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Goes through the same setTag path as updateTag, using the default strings and
     * PrivateRoomTools.DEFAULT_TAG_COLOR.
     */
    fun defaultTag() {
        val tag = MessageUtils.getString(R.string.str_private_room_default_tag)
        val introduce = MessageUtils.getString(R.string.str_private_room_default_tag_introduce)
        setTag(tag, introduce, PrivateRoomTools.DEFAULT_TAG_COLOR)
    }

    fun goneTag() {
        mTagContainer.visibility = View.GONE
    }

    fun goneMiniMode() {
        mTitleSmall.visibility = View.GONE
    }

    /**
     * Only the manage button depends on the role. The small and mTitleSytarex buttons are shown in
     * both branches, which also reverses an earlier goneMiniMode().
     */
    fun updateTitle(isMaster: Boolean) {
        if (isMaster) {
            mTitleSmall.visibility = View.VISIBLE
            mTitleSytarex.visibility = View.VISIBLE
            mTitleManager.visibility = View.VISIBLE
        } else {
            mTitleSmall.visibility = View.VISIBLE
            mTitleSytarex.visibility = View.VISIBLE
            mTitleManager.visibility = View.GONE
        }
    }

    fun updateTag(text: String, introduce: String, color: String) {
        setTag(text, introduce, color)
    }

    fun setRoomId(roomId: String) {
        PrivateRoomTools.FillTextViewByHtml(
                mRoomId,
                MessageUtils.getString(R.string.str_private_room_id, roomId)
        )
    }

    /**
     * The count is turned into a string and placed in str_private_room_online_number before the
     * HTML fill.
     */
    fun setOnlineNumber(number: Int) {
        PrivateRoomTools.FillTextViewByHtml(
                mOnLineNumberText,
                MessageUtils.getString(R.string.str_private_room_online_number, number.toString())
        )
    }

    /**
     * Plain text with no formatting, so 1200 displays as "1200".
     */
    fun setLikeNumber(number: Long) {
        mRoomLike.text = number.toString()
    }

    /**
     * v!! throws if the view is null. The six ids registered in init each map to one observer
     * method, and any other id is ignored.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.manage -> {
                mPrivateRoomObserver?.onManageRoom()
            }

            R.id.sytarex -> {
                mPrivateRoomObserver?.onInvite()
            }

            R.id.be_small -> {
                mPrivateRoomObserver?.onMinimize()
            }

            R.id.id_online_number_container -> {
                mPrivateRoomObserver?.onOnlineNumber()
            }

            R.id.id_back -> {
                mPrivateRoomObserver?.onExit()
            }

            R.id.tag_container -> {
                mPrivateRoomObserver?.onManageTag()
            }
        }
    }

    /**
     * The click listeners on the views stay registered, so later clicks still reach onClick but
     * find no observer to call.
     */
    override fun destroy() {
        this.mPrivateRoomObserver = null
    }


}
