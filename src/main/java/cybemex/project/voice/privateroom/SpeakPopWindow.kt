/*
 * Shows a fixed 120dp square popup centred on a parent view and plays the frame animation from its
 * speak image while it is visible. Both show and dismiss check isShowing first, so repeated calls
 * to either do nothing.
 */
package cybemex.project.voice.privateroom

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.BitmapDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.PopupWindow

import com.garteria.view.ScreenUtils

import com.publicmodule.R

class SpeakPopWindow(context: Context) : PopupWindow(context) {

    private var speakDrawable: AnimationDrawable? = null
    private var speakIv: ImageView

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_private_room_speak_pop, null)
        speakIv = view.findViewById<View>(R.id.speak_iv) as ImageView
        // This cast throws unless the layout gives speak_iv an AnimationDrawable. That drawable is
        // what showPopWindow starts and dismissPopWindow stops.
        speakDrawable = speakIv.drawable as AnimationDrawable
        contentView = view
        isFocusable = true
        isTouchable = true
        isOutsideTouchable = false
        width = ScreenUtils.dpToPx(120f)
        height = ScreenUtils.dpToPx(120f)
        setBackgroundDrawable(BitmapDrawable(context.resources))
    }

    fun showPopWindow(parent: View) {
        if (!this.isShowing) {
            showAtLocation(parent, Gravity.CENTER, 0, 0)
            speakDrawable?.start()
        }
    }

    fun dismissPopWindow() {
        if (this.isShowing) {
            speakDrawable?.stop()
            dismiss()
        }
    }
}
