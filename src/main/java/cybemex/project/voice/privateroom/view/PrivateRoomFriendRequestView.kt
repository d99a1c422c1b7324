package cybemex.project.voice.privateroom.view

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.R
import com.garteria.ToastUtils
import com.garteria.view.ScreenUtils
import com.common.lifecycle.Destroyable
import com.toolkit.callback.ResultCallback
import cybemex.project.common.activity.PersonalInfoActivity
import cybemex.project.common.api.ApiManager
import cybemex.project.common.union.UnifiedBridgeHelper
import cybemex.project.common.utils.MessageUtils
import cybemex.project.common.utils.RunnableFactory
import cybemex.project.common.utils.SafeHandler
import cybemex.project.common.view.UserHeadView
import cybemex.project.game.view.IFriendRequestView
import cybemex.project.voice.privateroom.model.PrivateRoomMemberData

/**
 * Popup card for one incoming friend request. Closing, refusing or a successful accept adds the
 * member id to mMemo, which the caller owns, so the request is marked as handled.
 */
class PrivateRoomFriendRequestView(private var mUserData: PrivateRoomMemberData, private val mContext: Context, private val mMemo: MutableSet<String>) : View.OnClickListener, Destroyable, IFriendRequestView {

    private val mRootView: View = View.inflate(mContext, R.layout.layout_dialog_voice_add_friend_view, null)
    private var mDismissListener: Runnable? = null

    private val mUserHead: UserHeadView = mRootView.findViewById(R.id.user_head_view)
    private val mUserName = mRootView.findViewById<TextView>(R.id.voice_user_name)
    private val mUserLevel = mRootView.findViewById<TextView>(R.id.voice_user_level)
    private val mUserContainer = mRootView.findViewById<View>(R.id.rl_user_detail_container)

    private val mClose = mRootView.findViewById<View>(R.id.ibtn_close)
    private val mApprove = mRootView.findViewById<Button>(R.id.btn_sure)
    private val mRefuse = mRootView.findViewById<Button>(R.id.btn_cancel)
    private val mSafeHandler: SafeHandler = SafeHandler()

    init {
        mUserHead.setUserHeadImageUrl(mUserData.memberIcon ?: "")
        mUserName.text = mUserData.memberName
        mUserLevel.text = "LV ${mUserData.memberLevel}"
        mClose.setOnClickListener(this)
        mApprove.setOnClickListener(this)
        mRefuse.setOnClickListener(this)
        mUserContainer.setOnClickListener(this)
    }

    override fun destroy() {
        mSafeHandler.release()
    }

    override fun getHeight(): Int {
        return ScreenUtils.dpToPx(165.0f)
    }

    override fun getWidth(): Int {
        return ScreenUtils.dpToPx(300.0f)
    }

    override fun getX(): Int {
        // Centres the 300dp card horizontally.
        return (ScreenUtils.getScreenWidth() - getWidth()) / 2
    }

    override fun getY(): Int {
        // Bottom edge sits 110dp above the screen bottom, e.g. a 1920px screen at density 3 gives
        // 1920 - 330 - 495 = 1095.
        return ScreenUtils.getScreenHeight() - ScreenUtils.dpToPx(110.0f) - getHeight()
    }

    override fun getView(): View {
        return mRootView
    }

    override fun getUserId(): String {
        return mUserData.memberId ?: ""
    }

    override fun setDismissListener(dismissListener: Runnable?) {
        this.mDismissListener = dismissListener
    }


    override fun onClick(v: View?) {
        v?.let {
            when (it.id) {
                R.id.ibtn_close -> {
                    dismiss()
                    putIntoMemo()
                }
                R.id.btn_sure -> {
                    // Only the accept waits for the server. The card stays open on failure so the
                    // user can retry.
                    ApiManager.acceptFriend(mUserData.memberId, ResultCallback<String> { _, b ->
                        handleAddFriendResult(error = b)
                    })
                }
                R.id.btn_cancel -> {
                    // Refusal is fire-and-forget: the toast and dismissal happen without waiting
                    // for a result.
                    ApiManager.rejectFriend(mUserData.memberId, ResultCallback<String> { _, _ -> })
                    mSafeHandler.postSafely(RunnableFactory.createMsgToastRunnable(MessageUtils.getString(R.string.refuse_friend_success)))
                    dismiss()
                    putIntoMemo()
                }
                R.id.rl_user_detail_container -> {
                    PersonalInfoActivity.Launch(mContext, mUserData.memberId)
                }
            }
        }
    }

    private fun putIntoMemo() {
        mMemo.add(mUserData.memberId ?: "")
    }

    private fun handleAddFriendResult(error: Exception?) {
        // Result handling goes through mSafeHandler, like dismiss().
        mSafeHandler.postSafely {
            if (error == null) {
                ToastUtils.showLong(MessageUtils.getString(R.string.add_friend_success))
                UnifiedBridgeHelper.SendAddFriendAction(mUserData.memberId)
                dismiss()
                putIntoMemo()
            } else {
                ToastUtils.showLong(error.message)
            }
        }
    }

    fun dismiss() {
        // The listener runs before the view is hidden, both on the same posted task.
        mSafeHandler.postSafely(object : Runnable {
            override fun run() {
                mDismissListener?.run()
                mRootView.visibility = View.GONE
            }
        })
    }
}
