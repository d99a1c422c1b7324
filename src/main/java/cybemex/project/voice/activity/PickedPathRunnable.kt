/*
 * Shows a picked image as a loading placeholder in the activity's custom background list, then
 * starts its upload by asking for a token for the room.
 */
package cybemex.project.voice.activity

import android.text.TextUtils
import cybemex.project.common.api.ApiManager
import cybemex.project.voice.model.VoiceRoomBackGroundItem

class PickedPathRunnable(val observer: ImagePickerObserver, val path: String?) : java.lang.Runnable {

    override fun run() {
        // A null or empty path does nothing, and this check is what makes the path!! below safe
        // from null.
        if (!TextUtils.isEmpty(path)) {
            val item = VoiceRoomBackGroundItem()
            item.selected = false
            item.localUrl = path!!
            item.url = ""
            item.type = "custom"
            item.loading = true
            // 私聊房已有自定义背景时替换第一张,否则添加到最前
            if (TextUtils.equals(observer.activity.mRoomType, "privacy") && observer.activity.mFirstCustomUpLoadItem != null) {
                observer.activity.mCustomAdapter.replaceFirst(item)
            } else {
                observer.activity.mCustomAdapter.addFirst(item)
            }
            // Kept on the activity as the placeholder whose upload is now running.
            observer.activity.mCurUpLoadingItem = item
            var localPath: String = path
            if (path.contains("file://")) { // 去掉 file:// 前缀,得到上传用的本地路径
                localPath = path.replace("file://", "")
            }
            ApiManager.getUploadToken(observer.activity.mRoomId, UploadTokenCallback(this, localPath))
        }
    }
}
