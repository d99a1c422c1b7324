/*
 * Turns the server's background data for a voice room into three grids on the activity: a single
 * blurred avatar item, the user's custom uploads followed by an add placeholder, and the system
 * default backgrounds. Every item is compared with the url of the background in use, and a
 * matching item is flagged as selected and stored in mSelectItem. The callback also stores the
 * upload limit controller and the first custom item, which the upload flow reads later. On error
 * it shows the message and closes the activity.
 */
package cybemex.project.voice.activity

import android.text.TextUtils
import com.datasource.GlobalUserState
import com.toolkit.callback.ResultCallback
import com.garteria.ToastUtils
import cybemex.project.voice.model.VoiceRoomBackGroundApiResult
import cybemex.project.voice.model.VoiceRoomBackGroundItem

class OnCreateResultCallback(private val activity: VoiceRoomBackGroundActivity) : ResultCallback<VoiceRoomBackGroundApiResult> {
    override fun onResult(result: VoiceRoomBackGroundApiResult?, e: Exception?) {
        activity.runOnUiThreadSafely {
            // Cleared before either branch runs, so it is false after both success and failure.
            activity.mCanExit = false
            if (e == null) {
                // url of the background currently in use, used to mark the selected item
                var current = ""
                // Any exception while reading result.current is only printed, so current keeps its
                // initial value and the grids are still built.
                try {
                    if (result!!.current.isBlur) {
                        // A blurred background is matched through the user's avatar, which is the
                        // url the blur_avatar item gets below, so the two compare equal.
                        current = GlobalUserState.getGlobalState().userIcon
                    } else {
                        current = result.current.url
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // Built from the server's upload_limit and upload_times before any grid is filled.
                activity.mUpLoadTimeController = VoiceRoomBackGroundActivity.UpLoadTimeController(result!!.upload_limit, result!!.upload_times)
                val defaultList = ArrayList<VoiceRoomBackGroundItem>()
                val defaultItem = VoiceRoomBackGroundItem()
                defaultItem.bgNeedBlur = true;
                defaultItem.url = GlobalUserState.getGlobalState().userIcon
                // All three lists are checked against the same current value, and each match
                // overwrites mSelectItem. If several items share that url, each keeps selected =
                // true, but mSelectItem ends up as the last one checked, in the order default,
                // custom, system.
                if (TextUtils.equals(defaultItem.url, current)) {
                    defaultItem.selected = true
                    activity.mSelectItem = defaultItem
                }
                defaultItem.type = "blur_avatar"
                defaultList.add(defaultItem)
                activity.mDefaultAdapter = VoiceRoomBackGroundActivity.Adapter(activity, defaultList)
                activity.mDefaultGridView.adapter = activity.mDefaultAdapter


                val customList = ArrayList<VoiceRoomBackGroundItem>()
                if (result!!.images != null && result!!.images.size > 0) {
                    result!!.images.forEach {
                        val item = VoiceRoomBackGroundItem()
                        item.bgNeedBlur = false
                        item.url = it.url
                        item.id = it.image_id
                        item.type = "custom"
                        if (TextUtils.equals(item.url, current)) {
                            item.selected = true
                            activity.mSelectItem = item
                        }
                        customList!!.add(item)
                    }
                    // Taken before the placeholder is appended, so it is the first server image.
                    // When the server sent no images it is not assigned here.
                    activity.mFirstCustomUpLoadItem = customList[0]
                }
                // The placeholder always ends the custom list, so the custom grid has at least one
                // cell even with no uploads.
                val addPlaceHolder = VoiceRoomBackGroundItem()
                addPlaceHolder.addPlaceHolder = true
                addPlaceHolder.bgNeedBlur = false
                addPlaceHolder.type = "custom"
                addPlaceHolder.selected = false
                addPlaceHolder.url = ""
                customList.add(addPlaceHolder)

                activity.mCustomAdapter = VoiceRoomBackGroundActivity.Adapter(activity, customList)
                activity.mCustomGridView.adapter = activity.mCustomAdapter


                val systemList = ArrayList<VoiceRoomBackGroundItem>()
                // Default backgrounds come as plain url strings, so their items get an empty id.
                if (result!!.default_bg != null && result!!.default_bg.size > 0) {
                    result!!.default_bg.forEach {
                        val item = VoiceRoomBackGroundItem()
                        item.url = it
                        if (TextUtils.equals(item.url, current)) {
                            item.selected = true
                            activity.mSelectItem = item
                        }
                        item.bgNeedBlur = false
                        item.id = ""
                        item.type = "default"
                        systemList.add(item)
                    }
                }
                activity.mSystemAdapter = VoiceRoomBackGroundActivity.Adapter(activity, systemList)
                activity.mSystemGridView.adapter = activity.mSystemAdapter
            } else {
                // The activity is closed because none of the grids were filled.
                ToastUtils.showLong(e!!.message)
                activity.closeActivity()
            }
        }
    }

}
