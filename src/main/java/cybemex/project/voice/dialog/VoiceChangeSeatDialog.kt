/*
 * Shows a dialog where the user picks an 8-, 12- or 16-seat layout for the voice room and confirms
 * or cancels the change. The constructor builds the view, sizes the window and wires the
 * listeners, in that order. The `seatNumber` field is the choice the radio buttons and the confirm
 * button share. Confirming first checks the game socket connection, then whether the user may
 * change seats, and only then sends the request and closes.
 */
package cybemex.project.voice.dialog

import android.content.Context
import android.view.LayoutInflater
import android.widget.Button
import android.widget.RadioButton

import com.garteria.ToastUtils
import com.garteria.view.ScreenUtils
import com.R
import cybemex.project.common.dialog.SafeDialog
import cybemex.project.common.utils.MessageUtils
import cybemex.project.voice.api.VoiceSocketHelper
import cybemex.project.voice.config.VoiceRoomConfig
import cybemex.project.voice.manager.socketmanager.VoiceRoomGameSocketManager
import cybemex.project.voice.utils.PositionHelper

class VoiceChangeSeatDialog : SafeDialog {

    /**
     * Starts at the configured maximum chair count, so the dialog opens with the room's current
     * layout selected when it is 8, 12 or 16.
     */
    private var seatNumber: Int = VoiceRoomConfig.getMaxChairNumber()

    /**
     * Runs `init` here, so the secondary constructor gets it through delegation and does not call
     * it again.
     */
    constructor(context: Context, res: Int) : super(context, res) {
        init()
    }

    constructor(context: Context) : this(context, R.style.radius_dialog) {

    }

    private fun init() {
        initView()
        initWindow()
        initListener()
    }

    override fun release() {

    }

    private fun initView() {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_dialog_change_seat, null)
        setContentView(view)
        // There is no else branch, so any other count leaves every radio button unchecked while
        // `seatNumber` keeps that value.
        when (seatNumber) {
            8 -> set8SeatNumber()
            12 -> set12SeatNumber()
            16 -> set16SeatNumber()
        }
    }

    /**
     * Uses 360dp when that leaves more than a quarter of the short side spare, otherwise 95% of
     * the short side. For example, with maxWidth 1080px and a 1600px short side, 520 > 400 gives
     * 1080. With a 1080px short side, 0 > 270 fails and gives 1026.
     */
    private fun initWindow() {
        val maxWidth = ScreenUtils.dpToPx(360f)
        val layoutParams = window!!.attributes
        if (ScreenUtils.getShortSide() - maxWidth > (ScreenUtils.getShortSide() * 0.25f).toInt()) {
            layoutParams.width = maxWidth
        } else {
            layoutParams.width = (ScreenUtils.getShortSide() * 0.95f).toInt()
        }
        window!!.attributes = layoutParams
    }

    private fun initListener() {
        findViewById<Button>(R.id.btn_sure).setOnClickListener {
            if (!judgeSocketConnect()) {
                return@setOnClickListener
            }
            // The value sent is the selected count plus one, so choosing 12 sends 13.
            if (canChangeSeat()) {
                VoiceSocketHelper.changeSeatNumber(seatNumber + 1)
                dismiss()
            } else {
                ToastUtils.showLong(R.string.str_voice_tips_cannot_change_seat)
            }
        }
        findViewById<Button>(R.id.btn_cancel).setOnClickListener({ dismiss() })
        // Each set*SeatNumber call also unchecks the other two buttons, which fires their
        // listeners with `checked` false. The `if` ignores those calls.
        findViewById<RadioButton>(R.id.rb_voice_8_seat).setOnCheckedChangeListener { _, checked ->
            if (checked) {
                set8SeatNumber()
            }
        }
        findViewById<RadioButton>(R.id.rb_voice_12_seat).setOnCheckedChangeListener { _, checked ->
            if (checked) {
                set12SeatNumber()
            }
        }
        findViewById<RadioButton>(R.id.rb_voice_16_seat).setOnCheckedChangeListener { _, checked ->
            if (checked) {
                set16SeatNumber()
            }
        }
    }

    /**
     * Allowed only for the room master, and only while the online count is exactly 1.
     */
    private fun canChangeSeat(): Boolean {
        return PositionHelper.isMaster() && VoiceRoomConfig.getOnLineNumber() == 1
    }

    /**
     * Shows the disconnect toast as a side effect, so callers only need the returned flag.
     */
    private fun judgeSocketConnect(): Boolean {
        val isConnect = VoiceRoomGameSocketManager.getInstance().isConnected()
        if (!isConnect) {
            ToastUtils.showLong(MessageUtils.getString(R.string.socket_disconnect))
        }
        return isConnect
    }

    /**
     * Keeps the three buttons mutually exclusive and `seatNumber` in step with the visible choice;
     * the 12 and 16 variants do the same.
     */
    private fun set8SeatNumber() {
        findViewById<RadioButton>(R.id.rb_voice_8_seat).isChecked = true
        findViewById<RadioButton>(R.id.rb_voice_12_seat).isChecked = false
        findViewById<RadioButton>(R.id.rb_voice_16_seat).isChecked = false
        seatNumber = 8
    }

    private fun set12SeatNumber() {
        findViewById<RadioButton>(R.id.rb_voice_8_seat).isChecked = false
        findViewById<RadioButton>(R.id.rb_voice_12_seat).isChecked = true
        findViewById<RadioButton>(R.id.rb_voice_16_seat).isChecked = false
        seatNumber = 12
    }

    private fun set16SeatNumber() {
        findViewById<RadioButton>(R.id.rb_voice_8_seat).isChecked = false
        findViewById<RadioButton>(R.id.rb_voice_12_seat).isChecked = false
        findViewById<RadioButton>(R.id.rb_voice_16_seat).isChecked = true
        seatNumber = 16
    }

}
