/*
 * Renders a SystemMessageItem as one padded 14sp line from MessageTexts.create, with no seat
 * number or sender name, unlike the chat and gift binders.
 */
package cybemex.project.voice.privateroom.holder

import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import me.drakeet.multitype.ItemViewBinder
import cybemex.project.voice.privateroom.model.SystemMessageItem

/**
 * A system notice, in the tag color.
 */
class SystemMessageViewBinder : ItemViewBinder<SystemMessageItem, SystemMessageViewBinder.ViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return ViewHolder(MessageTexts.create(parent.context))
    }

    override fun onBindViewHolder(holder: ViewHolder, item: SystemMessageItem) {
        holder.text.setTextColor(Color.parseColor("#ff8eff"))
        // A null message shows as an empty line, so a recycled holder never keeps the previous
        // item's words.
        holder.text.text = item.message ?: ""
    }

    class ViewHolder(val text: TextView) : RecyclerView.ViewHolder(text)
}
