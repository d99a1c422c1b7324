/*
 * Binds a ChatMessageItem into one white TextView made by MessageTexts.create; the whole line is a
 * single string, so the seat prefix, name and message share one color.
 */
package cybemex.project.voice.privateroom.holder

import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import me.drakeet.multitype.ItemViewBinder
import cybemex.project.voice.privateroom.model.ChatMessageItem

/**
 * A chat line: "name: message", the sender's seat number first.
 */
class TextMessageViewBinder : ItemViewBinder<ChatMessageItem, TextMessageViewBinder.ViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return ViewHolder(MessageTexts.create(parent.context))
    }

    override fun onBindViewHolder(holder: ViewHolder, item: ChatMessageItem) {
        holder.text.setTextColor(Color.WHITE)
        // Null name or message become empty text; when PrivateRoomTools counts position 2 as a
        // seat, Ann sending hi reads "[3] Ann: hi", and from outside the seats it reads "Ann: hi".
        holder.text.text = "${MessageTexts.seat(item.position)}${item.name ?: ""}: ${item.message ?: ""}"
    }

    class ViewHolder(val text: TextView) : RecyclerView.ViewHolder(text)
}
