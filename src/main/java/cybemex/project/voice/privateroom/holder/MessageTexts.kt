package cybemex.project.voice.privateroom.holder

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.garteria.view.ScreenUtils
import cybemex.project.voice.privateroom.PrivateRoomTools

/**
 * The text views the message binders show their lines in.
 */
internal object MessageTexts {

    fun create(context: Context): TextView {
        val text = TextView(context)
        val padding = ScreenUtils.dpToPx(4f)
        text.setPadding(padding, padding, padding, padding)
        text.textSize = 14f
        text.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
        return text
    }

    /**
     * "[3] " for seat 2; nothing for members out of the seats.
     */
    fun seat(position: Int): String {
        return if (PrivateRoomTools.PositionInUpSeat(position)) "[${position + 1}] " else ""
    }
}
