/*
 * Takes the image path picked in the picker and hands it to the background activity through
 * runOnUiThreadSafely.
 */
package cybemex.project.voice.activity

import cybemex.project.common.tool.WrapImagePicker

class ImagePickerObserver(val activity: VoiceRoomBackGroundActivity) : WrapImagePicker.EmptyImagePickerObserver() {
    override fun onPicked(path: String?) {
        activity.runOnUiThreadSafely(PickedPathRunnable(this, path))
    }
}
