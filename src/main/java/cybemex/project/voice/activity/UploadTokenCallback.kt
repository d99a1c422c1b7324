/*
 * Takes the upload-token response and, on success or failure alike, posts an UploadRunnable
 * carrying the local upload path to the activity through runOnUiThreadSafely.
 */
package cybemex.project.voice.activity

import com.toolkit.callback.ResultCallback
import cybemex.project.common.model.UpLoadTokenResult

class UploadTokenCallback(val pickedPath: PickedPathRunnable, val uploadPath: String) : ResultCallback<UpLoadTokenResult> {
    override fun onResult(result: UpLoadTokenResult?, e: Exception?) {
        pickedPath.observer.activity.runOnUiThreadSafely(UploadRunnable(this, e, result))
    }
}
