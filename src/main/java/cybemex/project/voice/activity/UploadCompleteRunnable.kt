/*
 * Runs after an image upload to storage finishes, using the upload's ResponseInfo and JSON reply.
 * It checks the status, url and key, writes them into the item being uploaded, and then registers
 * the image with the room. Privacy rooms that already have a custom image use replaceBackground,
 * and other rooms use saveBackground. Both replies end in uploadItemFinish or uploadItemFailed
 * together with a toast.
 */
package cybemex.project.voice.activity

import android.text.TextUtils
import com.R
import com.garteria.ToastUtils
import com.toolkit.callback.ResultCallback
import com.qiniu.android.http.ResponseInfo
import cybemex.project.voice.api.VoiceRoomApi
import org.json.JSONObject

class UploadCompleteRunnable(private val activity: VoiceRoomBackGroundActivity,
                             private val info: ResponseInfo?,
                             private val response: JSONObject?) : Runnable {
    override fun run() {
        // This failure path leaves mCurUpLoadingItem as it is, unlike the url and key checks
        // below.
        if (info == null || !info.isOK) {
            ToastUtils.showLong(R.string.str_upload_failed)
            activity.uploadItemFailed()
            return
        }
        // A null response gives null, and a missing field gives an empty string from optString, so
        // either case fails the isEmpty checks below.
        val url = response?.optString("url")
        val key = response?.optString("key")
        activity.printLog("upload finish url=${url} key=${key}")
        if (TextUtils.isEmpty(url)) {
            ToastUtils.showLong(R.string.str_upload_failed)
            activity.uploadItemFailed()
            activity.mCurUpLoadingItem = null
            return
        }
        if (TextUtils.isEmpty(key)) {
            ToastUtils.showLong(R.string.str_upload_failed)
            activity.uploadItemFailed()
            activity.mCurUpLoadingItem = null
            return
        }
        // mCurUpLoadingItem must already be set by the caller, or the !! throws here.
        activity.mCurUpLoadingItem!!.url = url!!
        activity.mCurUpLoadingItem!!.id = key!!
        // privacy rooms also pass the id of the first custom image
        if (TextUtils.equals(activity.mRoomType, "privacy") && activity.mFirstCustomUpLoadItem != null) {
            VoiceRoomApi.replaceBackground(activity.mRoomId, activity.mFirstCustomUpLoadItem!!.id, url, key, object : ResultCallback<String> {
                override fun onResult(result: String?, e: Exception?) {
                    activity.runOnUiThreadSafely {
                        if (e == null) {
                            ToastUtils.showLong(R.string.str_upload_success)
                            activity.uploadItemFinish()
                        } else {
                            ToastUtils.showLong(e.message)
                            activity.uploadItemFailed()
                        }
                    }
                }
            })
        } else {
            // Used for rooms that are not privacy rooms, and for privacy rooms that have no first
            // custom image yet. Only the new key and url are sent.
            VoiceRoomApi.saveBackground(activity.mRoomId, key, url, object : ResultCallback<String> {
                override fun onResult(result: String?, e: Exception?) {
                    activity.runOnUiThreadSafely {
                        if (e == null) {
                            ToastUtils.showLong(R.string.str_upload_success)
                            activity.uploadItemFinish()
                        } else {
                            ToastUtils.showLong(e.message)
                            activity.uploadItemFailed()
                        }
                    }
                }
            })
        }
    }
}
