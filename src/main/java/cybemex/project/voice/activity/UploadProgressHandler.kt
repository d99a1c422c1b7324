/*
 * Progress listener given to the upload options; it ignores every progress report.
 */
package cybemex.project.voice.activity

import com.qiniu.android.storage.UpProgressHandler

object UploadProgressHandler : UpProgressHandler {
    override fun progress(key: String?, percent: Double) {
    }
}
