/*
 * Drives the bottom input bar of a private voice room, switching it between a press-to-talk area
 * and a text field with emoticon and gift buttons. Touches on the talk area and clicks on the
 * bar's buttons become start and stop calls on RoomSocketEngineHelper, chat messages, or callbacks
 * on the PrivateRoomObserver, which can refuse a mode switch or an emoticon window. The flags
 * isFreeStyle and isSpeaking are set by turnIntoFreeStyle and flipped by the switch button, and
 * they decide whether that button toggles the mic or changes mode. A global layout listener on the
 * container adjusts the buttons whenever the visible window frame shrinks or grows, and destroy
 * detaches it and drops the observer.
 */
package cybemex.project.voice.privateroom.view

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.text.InputFilter
import android.text.TextUtils
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.R
import com.garteria.RxHelper
import com.common.lifecycle.Destroyable
import cybemex.project.common.engine.RoomSocketEngineHelper
import cybemex.project.common.event.ViewEvent
import cybemex.project.voice.manager.VoiceEmotionManager
import cybemex.project.voice.popwindow.EmotionPopWindow
import cybemex.project.voice.privateroom.PrivateRoomObserver

/**
 * The class is its own click, touch and layout listener, so the views wired in init report to
 * onClick, onTouch and onGlobalLayout below.
 */
class PrivateRoomSpeakView(rootView: View, observer: PrivateRoomObserver) : View.OnClickListener, View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener, Destroyable {

    private lateinit var mContainer: View
    private lateinit var mSpeakByMouseContainer: View
    private lateinit var mSpeakByMouse: TextView
    private lateinit var mSpeakByHand: EditText
    private lateinit var mSendMessage: Button
    private lateinit var mSendGift: Button
    private lateinit var mSwitch: ImageView
    private lateinit var mMicController: ImageView
    private lateinit var mEmoticon: View
    private var mEmoticonWindow: EmotionPopWindow? = null
    private var mPrivateRoomObserver: PrivateRoomObserver? = null

    /**
     * When true, the switch button toggles the mic instead of changing input mode; only
     * turnIntoFreeStyle sets it.
     */
    private var isFreeStyle = false
    /**
     * Whether the mic is on in free-style mode; onClick reads it before flipping it.
     */
    private var isSpeaking = false

    init {
        mPrivateRoomObserver = observer
        mContainer = rootView.findViewById(R.id.speak_container)
        // Once registered, onGlobalLayout runs on every layout pass of the tree until destroy
        // removes it.
        mContainer.viewTreeObserver.addOnGlobalLayoutListener(this)
        mContainer.setBackgroundColor(Color.parseColor("#0a2124"))
        mSpeakByMouseContainer = rootView.findViewById(R.id.speak_by_mouth)
        mSpeakByMouse = rootView.findViewById(R.id.speak_by_mouth_text)
        mSpeakByHand = rootView.findViewById(R.id.speak_by_hand)
        mSpeakByHand.imeOptions = EditorInfo.IME_ACTION_SEND
        // Typed messages are capped at 200 characters.
        mSpeakByHand.filters = arrayOf(InputFilter.LengthFilter(200))
        mSendMessage = rootView.findViewById(R.id.send_message)
        mSendGift = rootView.findViewById(R.id.gift_button)
        mSendGift.setBackgroundResource(R.drawable.drawable_private_room_send_gift)
        mSwitch = rootView.findViewById(R.id.switch_speak_way)
        mMicController = rootView.findViewById(R.id.iv_voice_mic)
        mEmoticon = rootView.findViewById(R.id.btn_send_emotion)
        mEmoticon.setBackgroundResource(R.drawable.drawable_private_room_emotion)

        // Only the press-to-talk area takes raw touches, because it must react to both press and
        // release; the other controls use clicks.
        mSpeakByMouseContainer.setOnTouchListener(this)

        mSwitch.setOnClickListener(this)
        mSendMessage.setOnClickListener(this)
        mSendGift.setOnClickListener(this)
        mMicController.setOnClickListener(this)
        mEmoticon.setOnClickListener(this)
    }

    private fun onTouchDown() {
        mSpeakByMouse.setText(R.string.str_up_end)
        mSpeakByMouseContainer.setBackgroundResource(R.drawable.bg_voice_speak_view_press)
    }

    private fun onTouchUp() {
        mSpeakByMouse.setText(R.string.str_press_speak)
        mSpeakByMouseContainer.setBackgroundResource(R.drawable.bg_voice_speak_view)
    }

    private fun startSpeak() {
        sendSpeakEvent(MotionEvent.ACTION_DOWN)
    }

    public fun endSpeak() {
        sendSpeakEvent(MotionEvent.ACTION_UP)
    }

    /**
     * ACTION_UP stops speaking and ACTION_DOWN starts it; any other value does nothing, which is
     * why onTouch maps CANCEL to ACTION_UP before calling here.
     */
    private fun sendSpeakEvent(where: Int) {
        if (where == MotionEvent.ACTION_UP) {
            RxHelper.cancel(ViewEvent.SpeakViewEvent(where))
            RoomSocketEngineHelper.endSpeak()
        } else if (where == MotionEvent.ACTION_DOWN) {
            RxHelper.cancel(ViewEvent.SpeakViewEvent(where))
            RoomSocketEngineHelper.startSpeak()
        }
    }

    /**
     * Callers pass trimmed text, so a message of only spaces arrives empty and is dropped without
     * clearing the field or hiding the keyboard.
     */
    private fun sendMessage(msg: String) {
        if (!TextUtils.isEmpty(msg)) {
            RoomSocketEngineHelper.sendChatMessage(msg)
            mSpeakByHand.setText("")
            hideKeyBoard(mSpeakByHand)
        }
    }

    /**
     * Closing any open window first keeps a single emoticon window on screen.
     */
    private fun showEmotionWindow() {
        dismissEmotionWindow()
        mEmoticonWindow = EmotionPopWindow(mContainer.context)
        mEmoticonWindow?.setFocusable(true)
        mEmoticonWindow?.setTouchable(true)
        mEmoticonWindow?.setOnItemClickedListener { it ->
            mPrivateRoomObserver?.onSendEmotion(it)
            // The send time is recorded before dismissEmotionWindow, which nulls mEmoticonWindow
            // when the window is showing; after that call the ?. call would skip it.
            mEmoticonWindow?.setSendTime(System.currentTimeMillis())
            dismissEmotionWindow()
        }
        mEmoticonWindow?.showAtLocation(mContainer, Gravity.BOTTOM, 0, 0)

    }


    /**
     * The reference is dropped only in the showing case; a window that is not showing stays
     * referenced until showEmotionWindow replaces it.
     */
    private fun dismissEmotionWindow() {
        mEmoticonWindow?.apply {
            if (isShowing) {
                dismiss()
                mEmoticonWindow = null
            }
        }
    }

    private fun switchMode() {
        // The current mode is read from the text field's visibility, and the observer must return
        // true to allow the change; with no observer, nothing changes.
        if (mSpeakByHand.visibility != View.VISIBLE) {
            if (mPrivateRoomObserver?.onSwitchToHand() == true) {
                turnIntoSpeakByHand()
            }
        } else {
            if (mPrivateRoomObserver?.onSwitchToMouse() == true) {
                turnIntoSpeakByMouse()
            }
        }
    }

    fun turnIntoSpeakByHand() {
        // Stops any mic session before the press-to-talk area is hidden, so switching modes
        // mid-press does not leave speaking on.
        endSpeak()
        mSwitch.setBackgroundResource(R.mipmap.ic_voice_radio)
        mSpeakByMouse.visibility = View.GONE
        mSpeakByMouseContainer.visibility = View.GONE
        mSpeakByHand.visibility = View.VISIBLE

        mEmoticon.visibility = View.VISIBLE
        mSendGift.visibility = View.VISIBLE
        mSendMessage.visibility = View.GONE
    }

    fun turnIntoSpeakByMouse() {
        mSwitch.setBackgroundResource(R.drawable.drawable_private_room_switch_message)
        mSpeakByMouse.visibility = View.VISIBLE
        mSpeakByMouseContainer.visibility = View.VISIBLE
        mSpeakByHand.visibility = View.GONE

        mEmoticon.visibility = View.GONE
        mSendGift.visibility = View.GONE
        mSendMessage.visibility = View.GONE
    }

    /**
     * In free style, turnIntoSpeakByHand calls endSpeak before startSpeak runs, so the mic ends up
     * on, and the mic icon set last replaces the radio icon that turnIntoSpeakByHand set.
     */
    fun turnIntoFreeStyle(isFreeStyle: Boolean) {
        this.isFreeStyle = isFreeStyle
        if (isFreeStyle) {
            isSpeaking = true
            turnIntoSpeakByHand()
            startSpeak()
            mSwitch.setBackgroundResource(R.mipmap.ico_voice_speak_mic)
        } else {
            isSpeaking = false
            turnIntoSpeakByMouse()
            (endSpeak())
        }
    }

    /**
     * endSpeak runs in both branches, so any change of ban state stops the mic.
     */
    fun turnIntoBanMic(isBanMic: Boolean) {
        if (isBanMic) {
            turnIntoSpeakByHand()
            // Set after turnIntoSpeakByHand so that the ban icon replaces the radio icon.
            mSwitch.setBackgroundResource(R.mipmap.ico_voice_ban_speak_mic)
        } else {
            turnIntoSpeakByMouse()
        }
        endSpeak()
    }

    private fun hideKeyboard() {
        val inputManager = mSpeakByHand.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.hideSoftInputFromWindow(mSpeakByHand.windowToken, 0)
    }

    private fun showKeyboard() {
        val inputManager = mSpeakByHand.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.showSoftInput(mSpeakByHand, InputMethodManager.SHOW_FORCED)
    }

    override fun onClick(v: View?) {
        val id = v!!.id
        if (id == R.id.switch_speak_way) {
            // Example: after turnIntoFreeStyle(true), isSpeaking is true, so the first tap shows
            // the ban icon, calls endSpeak and flips isSpeaking to false; the next tap restarts
            // speaking.
            if (isFreeStyle) {
                if (isSpeaking) {
                    mSwitch.setBackgroundResource(R.mipmap.ico_voice_ban_speak_mic)
                    endSpeak()
                } else {
                    mSwitch.setBackgroundResource(R.mipmap.ico_voice_speak_mic)
                    startSpeak()
                }
                isSpeaking = !isSpeaking
                //自由发言状态
            } else {
                switchMode()
            }
        } else if (id == R.id.send_message) {
            val msg = mSpeakByHand.text.toString()
            sendMessage(msg.trim())
        } else if (id == R.id.gift_button) {
            mPrivateRoomObserver?.onShowGiftDialog()
        } else if (id == R.id.btn_send_emotion) {
            // The observer decides whether emoticons may be sent now; a false or null answer opens
            // no window.
            if (mPrivateRoomObserver?.onBeforeSendEmotion() == true) {
                showEmotionWindow()
            }
        }
    }

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        // Actions other than DOWN, UP and CANCEL, such as moves, change nothing.
        when (event!!.action) {
            MotionEvent.ACTION_DOWN -> {
                onTouchDown()
                sendSpeakEvent(event.action)
            }
            // CANCEL is treated as a release, so an interrupted press still stops speaking and
            // restores the idle text and background.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                onTouchUp()
                sendSpeakEvent(MotionEvent.ACTION_UP)
            }
        }
        // Consuming ACTION_DOWN makes Android deliver the later UP or CANCEL to this listener.
        return true
    }

    override fun onGlobalLayout() {
        val rect = Rect()
        mContainer.getWindowVisibleDisplayFrame(rect)
        // When more than 200 pixels of the root view's height lie below the visible frame, the
        // window counts as covered: with a 1920-pixel root and rect.bottom at 1100, the gap is
        // 820, so the send button replaces the gift and emoticon buttons.
        if (mContainer.rootView.height - rect.bottom > 200) {
            mSendGift.visibility = View.GONE
            mEmoticon.visibility = View.GONE
            mSendMessage.visibility = View.VISIBLE
            mSpeakByHand.requestFocus()
        } else {
            // In press-to-talk mode the gift and emoticon buttons stay hidden when the frame grows
            // back.
            if (mSpeakByHand.visibility == View.VISIBLE) {
                mSendGift.visibility = View.VISIBLE
                mEmoticon.visibility = View.VISIBLE
            }
            mSendMessage.visibility = View.GONE
            mSpeakByHand.clearFocus()
        }
    }

    /**
     * Exceptions from the input method lookup are printed and swallowed, so sendMessage still
     * finishes.
     */
    protected fun hideKeyBoard(view: View) {
        try {
            val inputManager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.hideSoftInputFromWindow(view.windowToken, 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun destroy() {
        // The emoticon window is closed and the layout listener removed before the observer is
        // cleared, so later callbacks find no observer to call.
        dismissEmotionWindow()
        mContainer.viewTreeObserver.removeOnGlobalLayoutListener(this)
        mPrivateRoomObserver = null
        VoiceEmotionManager.getInstance().destroy()
    }
}
