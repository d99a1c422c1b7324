package cybemex.project.voice.privateroom.holder

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import me.drakeet.multitype.ItemViewBinder
import com.garteria.ImageLoader
import cybemex.project.common.tool.DialogManager
import cybemex.project.common.utils.SafeHandler
import cybemex.project.voice.privateroom.model.TempPictureMessageItem
import java.io.File

/**
 * A temporary picture line: "name: [图片]". A tap opens the picture full screen through the
 * dialog manager; it closes after the item's expireTime, and the line then shows it as expired.
 * tempPicturePath is where the room keeps the received pictures.
 */
class TempPictureMsgItemViewBinder(private val context: Context, private val tempPicturePath: String, private val dialogManager: DialogManager) :
        ItemViewBinder<TempPictureMessageItem, TempPictureMsgItemViewBinder.ViewHolder>() {

    private val mHandler = SafeHandler()

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return ViewHolder(MessageTexts.create(parent.context))
    }

    override fun onBindViewHolder(holder: ViewHolder, item: TempPictureMessageItem) {
        holder.text.setTextColor(Color.parseColor("#8ee7ff"))
        val state = if (item.expired) "[图片已过期]" else "[图片]"
        holder.text.text = "${MessageTexts.seat(item.position)}${item.name ?: ""}: $state"
        holder.text.setOnClickListener {
            if (!item.expired) {
                item.expired = true
                showPicture(item)
                adapter.notifyDataSetChanged()
            }
        }
    }

    private fun showPicture(item: TempPictureMessageItem) {
        val dialog = Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        val image = ImageView(context)
        image.scaleType = ImageView.ScaleType.FIT_CENTER
        image.setOnClickListener { dialog.dismiss() }
        // A copy already kept in the room's folder is shown from there.
        val local = File(tempPicturePath, (item.url ?: "").hashCode().toString())
        if (local.exists()) {
            ImageLoader.load(context, local, image)
        } else {
            ImageLoader.load(context, item.url, image)
        }
        dialog.setContentView(image)
        dialogManager.putAndShow(TAG, dialog)
        mHandler.postDelaySafely(Runnable { dialog.dismiss() }, item.expireTime)
    }

    fun destroy() {
        mHandler.release()
    }

    class ViewHolder(val text: TextView) : RecyclerView.ViewHolder(text)

    companion object {
        private const val TAG = "TempPictureMsgItemViewBinder"
    }
}
