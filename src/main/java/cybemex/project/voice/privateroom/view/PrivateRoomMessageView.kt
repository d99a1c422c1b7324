/*
 * Shows a private room's chat messages in a list that scrolls itself to the newest item and, while
 * the hide switch is on, hides itself after a delay. The constructor registers one item binder per
 * message model on a multi-type adapter, then listens to the switch and to the list's touch,
 * scroll and keyboard callbacks. A hide runnable and a scroll-to-bottom runnable share one
 * main-thread handler: touching a visible list cancels both, and the end of a touch posts them
 * again. destroy releases the picture binder, the list and the handler.
 */
package cybemex.project.voice.privateroom.view

import android.os.Looper
import android.view.View
import android.widget.CompoundButton
import com.R
import com.garteria.Logger
import com.garteria.view.SwitchButton
import com.common.lifecycle.Destroyable
import me.drakeet.multitype.ItemViewBinder
import me.drakeet.multitype.MultiTypeAdapter
import cybemex.project.common.tool.DialogManager
import cybemex.project.common.tool.WrapContentLinearLayoutManager
import cybemex.project.common.utils.SafeHandler
import cybemex.project.voice.privateroom.PrivateRoomController
import cybemex.project.voice.privateroom.PrivateRoomObserver
import cybemex.project.voice.privateroom.holder.SystemMessageViewBinder
import cybemex.project.voice.privateroom.holder.TempPictureMsgItemViewBinder
import cybemex.project.voice.privateroom.holder.TextMessageViewBinder
import cybemex.project.voice.privateroom.holder.VoiceMessageViewBinder
import cybemex.project.voice.privateroom.model.ChatMessageItem
import cybemex.project.voice.privateroom.model.GiftMessageItem
import cybemex.project.voice.privateroom.model.SystemMessageItem
import cybemex.project.voice.privateroom.model.TempPictureMessageItem
import cybemex.project.voice.view.FlexibleRecycleView

class PrivateRoomMessageView(viewRoot: View, dialogManager: DialogManager, chatList: List<Any>, privateRoomObserver: PrivateRoomObserver) : CompoundButton.OnCheckedChangeListener, Destroyable, FlexibleRecycleView.FlexibleRecycleViewObserver {

    /**
     * Mirrors the hide switch; while false, startHideCheck posts nothing, so the list stays
     * visible.
     */
    private var mIsCheck: Boolean = false
    /**
     * In milliseconds; used both as the auto-hide delay and as the delay before scrolling back to
     * the bottom.
     */
    private val mHideDelay: Long = 5000
    private val mHandler: SafeHandler
    private val mMoveToRunnable: Runnable
    private val mHideRunnable: Runnable
    private val mPrivateRoomRecycleView: FlexibleRecycleView
    private val mPrivateRoomRecycleViewContainer: View
    private val mPrivateRoomMultiTypeAdapter: MultiTypeAdapter = MultiTypeAdapter()
    private var mPrivateRoomObserver: PrivateRoomObserver? = privateRoomObserver
    private var mIsTouched: Boolean = false
    private var mTempPictureBinder: TempPictureMsgItemViewBinder? = null
    private val mMessageHideSwitch: SwitchButton

    init {
        // Hides the message list once the auto-hide delay has passed
        mHideRunnable = object : Runnable {
            override fun run() {
                if (mPrivateRoomRecycleView.visibility == View.VISIBLE) {
                    mPrivateRoomRecycleView.visibility = View.INVISIBLE
                }
            }
        }
        mMoveToRunnable = object : Runnable {
            override fun run() {
                moveToBottom()
            }
        }
        // Built on the main looper so both runnables change the views on the UI thread.
        mHandler = SafeHandler(Looper.getMainLooper())
        this.mPrivateRoomObserver = privateRoomObserver
        mPrivateRoomRecycleView = viewRoot.findViewById(R.id.list_message) as FlexibleRecycleView
        mPrivateRoomRecycleViewContainer = viewRoot.findViewById(R.id.list_message_container)
        // Tapping the container brings a hidden message list back
        mPrivateRoomRecycleViewContainer.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (mPrivateRoomRecycleView.visibility != View.VISIBLE) {
                    mPrivateRoomRecycleView.visibility = View.VISIBLE
                    // After showing the list again, hiding is re-armed only if the switch is on,
                    // while the scroll to the bottom is always queued.
                    startHideCheck()
                    startMoveCheck()
                }
            }
        })
        mMessageHideSwitch = viewRoot.findViewById(R.id.message_hide_switch) as SwitchButton

        mPrivateRoomMultiTypeAdapter.register(ChatMessageItem::class.java, TextMessageViewBinder() as ItemViewBinder<ChatMessageItem, *>)
        mPrivateRoomMultiTypeAdapter.register(GiftMessageItem::class.java, VoiceMessageViewBinder() as ItemViewBinder<GiftMessageItem, *>)
        mPrivateRoomMultiTypeAdapter.register(SystemMessageItem::class.java, SystemMessageViewBinder() as ItemViewBinder<SystemMessageItem, *>)
        // Kept in a field, unlike the other binders, so destroy can release it.
        mTempPictureBinder = TempPictureMsgItemViewBinder(viewRoot.context, PrivateRoomController.tempPicturePath(), dialogManager)
        mPrivateRoomMultiTypeAdapter.register(TempPictureMessageItem::class.java, mTempPictureBinder!! as ItemViewBinder<TempPictureMessageItem, *>)
        mPrivateRoomMultiTypeAdapter.setItems(chatList)
        mPrivateRoomRecycleView.adapter = mPrivateRoomMultiTypeAdapter
        mPrivateRoomRecycleView.layoutManager = WrapContentLinearLayoutManager(mPrivateRoomRecycleView.context)
        // Registers this view for the list's touch, scroll and keyboard callbacks handled below.
        mPrivateRoomRecycleView.setObserver(this)
        mMessageHideSwitch.setOnCheckedChangeListener(this)
    }

    /**
     * Posts without cancelling an earlier hide, so callers such as refresh and onTouched remove
     * any pending one first.
     */
    private fun startHideCheck() {
        if (mIsCheck) {
            mHandler.postDelaySafely(mHideRunnable, mHideDelay)
        }
    }


    private fun showMessage() {
        mPrivateRoomRecycleView.visibility = View.VISIBLE
    }

    private fun removeHideCheck() {
        mHandler.removeCallbacks(mHideRunnable)
    }

    private fun removeMoveCheck() {
        mHandler.removeCallbacks(mMoveToRunnable)
    }

    private fun startMoveCheck() {
        mHandler.postDelaySafely(mMoveToRunnable, mHideDelay)
    }

    /**
     * Turning the switch on starts the countdown; turning it off shows the list and cancels any
     * pending hide.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        this.mIsCheck = isChecked
        if (isChecked) {
            startHideCheck()
        } else {
            showMessage()
            removeHideCheck()
        }
    }

    /**
     * Shows the list and cancels the pending hide before redrawing, so new items appear on a
     * visible list. It jumps to the newest item only if the list was already at the bottom, so a
     * reader looking at older messages is not pulled down. Hiding is then re-armed.
     */
    fun refresh() {
        showMessage()
        removeHideCheck()
        mPrivateRoomMultiTypeAdapter.notifyDataSetChanged()
        if (mPrivateRoomRecycleView.isSlideToBottom()) {
            moveToBottom()
        }
        startHideCheck()
    }

    /**
     * Targets the last adapter position; for example, with 10 items it scrolls to position 9.
     */
    fun moveToBottom() {
        mPrivateRoomRecycleView.scrollToPosition(mPrivateRoomMultiTypeAdapter.itemCount - 1)
    }

    override fun onScrolled() {
    }

    override fun onScrollStopped() {
    }

    /**
     * Once the touch ends on a visible list, after 5000 ms it returns to the bottom and, if the
     * switch is on, hides.
     */
    override fun onEndTouch() {
        printlnLog("onEndTouch")
        mIsTouched = false
        if (mPrivateRoomRecycleView.visibility == View.VISIBLE) {
            startMoveCheck()
            startHideCheck()
        }
    }

    override fun onKeyBoardShow() {

    }

    /**
     * Keeps the newest message in view after the keyboard closes.
     */
    override fun onKeyBoardDismiss() {
        moveToBottom()
    }

    /**
     * Touching a hidden list reveals it at the newest message and re-arms hiding. Touching a
     * visible list cancels both pending actions, so it neither scrolls nor hides under the finger.
     */
    override fun onTouched() {
        printlnLog("onTouched")
        mIsTouched = true
        if (mPrivateRoomRecycleView.visibility != View.VISIBLE) {
            mPrivateRoomRecycleView.visibility = View.VISIBLE
            moveToBottom()
            startHideCheck()
        } else {
            removeMoveCheck()
            removeHideCheck()
        }
    }

    /**
     * Reaching the bottom by scrolling makes a queued scroll-to-bottom unnecessary, so it is
     * cancelled.
     */
    override fun onSlideToBottom() {
        removeMoveCheck()
    }

    /**
     * Releases the picture binder, the list and the handler, and drops the observer reference.
     */
    override fun destroy() {
        if (mTempPictureBinder != null) {
            mTempPictureBinder?.destroy()
        }
        mTempPictureBinder = null
        mPrivateRoomRecycleView.release()
        mHandler.release()
        mPrivateRoomObserver = null
    }

    private fun printlnLog(info: String) {
        Logger.log("PrivateRoomMessageView", info)
    }

}
