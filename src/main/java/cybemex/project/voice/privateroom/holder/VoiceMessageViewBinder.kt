/*
 * Binds a GiftMessageItem into one TextView from MessageTexts.create in a fixed color, naming both
 * the giver and the receiver on a single line.
 */
package cybemex.project.voice.privateroom.holder

import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import me.drakeet.multitype.ItemViewBinder
import cybemex.project.voice.privateroom.model.GiftMessageItem

/**
 * A gift line: "from → to: gift".
 */
class VoiceMessageViewBinder : ItemViewBinder<GiftMessageItem, VoiceMessageViewBinder.ViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return ViewHolder(MessageTexts.create(parent.context))
    }

    override fun onBindViewHolder(holder: ViewHolder, item: GiftMessageItem) {
        holder.text.setTextColor(Color.parseColor("#ffd36b"))
        // Each side gets its own seat prefix, so when positions 0 and 4 both count as seats the
        // line reads "[1] Bo → [5] Cy: Rose"; null names or gift name become empty text.
        holder.text.text = "${MessageTexts.seat(item.fromPosition)}${item.fromName ?: ""} → " +
                "${MessageTexts.seat(item.toPosition)}${item.toName ?: ""}: ${item.giftName ?: ""}"
    }

    class ViewHolder(val text: TextView) : RecyclerView.ViewHolder(text)
}
