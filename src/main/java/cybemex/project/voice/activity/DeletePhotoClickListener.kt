/*
 * Deletes the image held in the activity's mDeleteItem when an action sheet item is picked, and on
 * a successful server reply removes that same entry from the custom grid's adapter; a failed reply
 * only shows the error message.
 */
package cybemex.project.voice.activity

import com.garteria.ToastUtils
import com.toolkit.callback.ResultCallback
import cybemex.project.common.view.ActionSheetDialog
import cybemex.project.voice.api.VoiceRoomApi

class DeletePhotoClickListener(private val activity: VoiceRoomBackGroundActivity) : ActionSheetDialog.OnSheetItemClickListener {
    /**
     * Every sheet item deletes the long-pressed image, since which is not read. Nothing is sent
     * when no item is selected.
     */
    override fun onClick(which: Int) {
        val item = activity.mDeleteItem
        if (item != null) {
            // The request sends the room id together with the item's url and id, both read from
            // the entry captured above.
            VoiceRoomApi.deleteImage(activity.mRoomId, item.url, item.id, object : ResultCallback<String> {
                override fun onResult(result: String?, e: Exception?) {
                    activity.runOnUiThreadSafely {
                        if (e == null) {
                            // The local item is captured before the request is sent, so this
                            // removes the entry that was deleted on the server even if mDeleteItem
                            // has changed by the time the reply arrives.
                            activity.mCustomAdapter.remove(item)
                        } else {
                            ToastUtils.showLong(e.message)
                        }
                    }
                }

            })
        }
    }
}
