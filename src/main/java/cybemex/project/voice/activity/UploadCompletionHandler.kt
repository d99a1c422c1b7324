/*
 * Takes the Qiniu upload result and hands the response info and JSON body to
 * UploadCompleteRunnable through the activity's runOnUiThreadSafely.
 */
package cybemex.project.voice.activity

import com.qiniu.android.http.ResponseInfo
import com.qiniu.android.storage.UpCompletionHandler
import org.json.JSONObject

class UploadCompletionHandler(val uploadRunnable: UploadRunnable) : UpCompletionHandler {
    override fun complete(key: String?, info: ResponseInfo?, response: JSONObject?) {
        val activity = uploadRunnable.callback.pickedPath.observer.activity
        activity.runOnUiThreadSafely(UploadCompleteRunnable(activity, info, response))
    }
}
