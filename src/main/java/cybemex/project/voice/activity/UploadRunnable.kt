/*
 * Acts on the upload-token reply from UploadTokenCallback: it either starts the Qiniu upload of
 * the picked file or takes the failure branch.
 */
package cybemex.project.voice.activity

import com.garteria.ToastUtils
import com.qiniu.android.storage.UpCancellationSignal
import com.qiniu.android.storage.UploadOptions
import cybemex.project.common.model.UpLoadTokenResult
import cybemex.thirdparty.qiniu.QiNiuManager

class UploadRunnable(val callback: UploadTokenCallback, val e: Exception?, val result: UpLoadTokenResult?) : java.lang.Runnable {

    override fun run() {
        if (e == null) {
            // Success is judged by e alone, so result is expected to be non-null here; the options
            // send no params or MIME type and turn the CRC check off.
            QiNiuManager.UpLoadImage(callback.uploadPath, null, result!!.token, UploadCompletionHandler(this),
                    UploadOptions(null, null, false, UploadProgressHandler, object : UpCancellationSignal {
                        override fun isCancelled(): Boolean {
                            // The flag is read again on each poll, so setting mUpLoadCancel on the
                            // activity can cancel an upload already in progress.
                            return callback.pickedPath.observer.activity.mUpLoadCancel
                        }
                    }))
        } else {
            // On a token failure the error message is shown and the placeholder is dropped.
            ToastUtils.showLong(e.message)
            callback.pickedPath.observer.activity.uploadItemFailed()
        }
    }
}
