/*
 * Manages three pieces of a private voice room: the room's open activities, one room context built
 * from an enter-room result, and blurred background images. The room context is held in a local
 * field and is also registered in the shared ObjectRegistry. InitPrivateRoomContext must run
 * before GetPrivateRoomContext returns a value. A second init fails until
 * DestroyPrivateRoomContext clears the registry key. Each background overload follows one path:
 * the loader delivers a bitmap to a callback, the callback blurs it in place with RenderScript,
 * and setImageBitmap is posted to a handler.
 */
package cybemex.project.voice.manager

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.support.v8.renderscript.Allocation
import android.support.v8.renderscript.Element
import android.support.v8.renderscript.RenderScript
import android.support.v8.renderscript.ScriptIntrinsicBlur
import android.text.TextUtils
import android.widget.ImageView
import com.garteria.BitmapLoader
import com.garteria.MainThreadUtils
import com.datasource.ObjectRegistry
import com.toolkit.callback.ValueCallback
import cybemex.project.common.model.EnterRoomResult
import cybemex.project.voice.privateroom.PrivateRoomContext
import cybemex.project.voice.privateroom.PrivateRoomContextImpl

object VoiceRoomCommander {

    object ActivityManager {

        /**
         * Keeps activities in registration order, and RegisterActivity skips duplicates so each
         * activity is finished at most once.
         */
        private val mPrivateRoomActivities = mutableListOf<Activity>()

        fun RegisterActivity(activity: Activity) {
            if (!mPrivateRoomActivities.contains(activity)) {
                mPrivateRoomActivities.add(activity)
            }
        }

        fun UnRegisterActivity(activity: Activity) {
            mPrivateRoomActivities.remove(activity)
        }

        fun ReleaseActivities() {
            for (activity in mPrivateRoomActivities) {
                activity.finish()
            }
            // The list is emptied after the loop, so any later UnRegisterActivity call from these
            // activities finds nothing to remove.
            mPrivateRoomActivities.clear()
        }
    }

    object ContextManager {

        /**
         * GetPrivateRoomContext reads only this field, while the double-init check reads only the
         * registry, so the two must be set and cleared together.
         */
        private var mPrivateRoomContext: PrivateRoomContext? = null

        private fun CreatePrivateRoomContext(result: EnterRoomResult): PrivateRoomContext {
            return PrivateRoomContextImpl(result)
        }

        private fun SavePrivateRoomContext(privateRoomContext: PrivateRoomContext) {
            mPrivateRoomContext = privateRoomContext
            // The key is the interface's fully qualified class name, the same key used by
            // HasInitPrivateRoomContext and by the remove and destroy calls.
            ObjectRegistry.getInstance().register(PrivateRoomContext::class.java.name, privateRoomContext)
        }

        private fun RefreshPrivateRoomContext(result: EnterRoomResult) {
            mPrivateRoomContext?.run {

            }
        }

        private fun HasInitPrivateRoomContext(): Boolean {
            return ObjectRegistry.getInstance().contains(PrivateRoomContext::class.java.name)
        }

        fun GetPrivateRoomContext(): PrivateRoomContext? {
            return mPrivateRoomContext ?: return null
        }

        /**
         * Calling this twice throws the second time, but calling it, then
         * DestroyPrivateRoomContext(null), then calling it again succeeds, because the check looks
         * only at whether the registry holds the key.
         */
        fun InitPrivateRoomContext(enterRoomResult: EnterRoomResult) {
            if (HasInitPrivateRoomContext()) {
                throw IllegalStateException("You can not init private context twice")
            }
            SavePrivateRoomContext(CreatePrivateRoomContext(enterRoomResult))
        }

        /**
         * This overload is reached only when no local context is held, so it clears the registry
         * entry without touching mPrivateRoomContext.
         */
        private fun DestroyPrivateRoomContext() {
            ObjectRegistry.getInstance().destroy(PrivateRoomContext::class.java.name)
        }

        fun DestroyPrivateRoomContext(runnable: Runnable?) {
            // If a context is held, it runs its own destroy with the runnable and then its
            // registry entry and the reference are removed. Otherwise the registry destroys
            // whatever it holds under the key.
            GetPrivateRoomContext()?.run {
                destroy(runnable)
                ObjectRegistry.getInstance().remove(PrivateRoomContext::class.java.name)
                mPrivateRoomContext = null
            }?:let {
                DestroyPrivateRoomContext()
            }
        }
    }

    object BackGroundManager {

        /**
         * This blur radius is shared by every BlurBackGround overload, and ScriptIntrinsicBlur
         * accepts radii greater than 0 and up to 25.
         */
        val mBlurRadio = 2f

        /**
         * Blurs in place: the output allocation takes the input's type, the result is copied back
         * into the same bitmap and that bitmap is returned. A fresh RenderScript context is
         * created and destroyed on each call.
         */
        fun BlurBitmap(context: Context, bitmap: Bitmap, radius: Float): Bitmap {
            val renderScript = RenderScript.create(context)
            val allocationFrom = Allocation.createFromBitmap(renderScript, bitmap)
            val blurType = allocationFrom.type
            val allocationTo = Allocation.createTyped(renderScript, blurType)
            // The U8_4 element expects four 8-bit channels per pixel, which matches ARGB_8888
            // bitmaps.
            ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript)).run {
                setInput(allocationFrom)
                setRadius(radius)
                forEach(allocationTo)
            }
            allocationTo.copyTo(bitmap)
            renderScript.destroy()
            return bitmap
        }

        /**
         * Loads the resource scaled to width by height, and a resource id of -1 means no image, so
         * nothing is loaded.
         */
        fun BlurBackGround(resouceId: Int, view: ImageView?, handler: Handler?, width: Int, height: Int) {
            view?.run {
                if (resouceId == -1) {
                    return
                }
                // Falls back to the main-thread handler when none is given
                var curHanlder: Handler? = handler
                if (curHanlder == null) {
                    curHanlder = MainThreadUtils.getHandler()
                }
                BitmapLoader.loadResizedResource(view.context, resouceId, width, height, ValueCallback<Bitmap> { t ->
                    val blurBitmap: Bitmap? = if (t == null) {
                        null
                    } else {
                        BlurBitmap(view.context, t, mBlurRadio)
                    }
                    blurBitmap?.run {
                        // Blurring runs on whatever thread the loader calls back on, and only the
                        // setImageBitmap call is posted to the chosen handler.
                        curHanlder!!.post { view.setImageBitmap(blurBitmap) }
                    }
                })
            }
        }

        /**
         * Works like the resized resource overload but loads from a URL, and an empty URL returns
         * before any load starts.
         */
        fun BlurBackGround(url: String, view: ImageView?, handler: Handler?, width: Int, height: Int) {
            view?.run {
                if (TextUtils.isEmpty(url)) {
                    return
                }
                var curHanlder: Handler? = handler
                if (curHanlder == null) {
                    curHanlder = MainThreadUtils.getHandler()
                }
                BitmapLoader.loadResizedUrl(view.context, url, width, height, ValueCallback<Bitmap> { t ->
                    val blurBitmap: Bitmap? = if (t == null) {
                        null
                    } else {
                        BlurBitmap(view.context, t, mBlurRadio)
                    }
                    blurBitmap?.run {
                        curHanlder!!.post { view.setImageBitmap(blurBitmap) }
                    }
                })
            }
        }

        /**
         * Loads the resource without requesting a target size.
         */
        fun BlurBackGround(resouceId: Int, view: ImageView?, handler: Handler?) {
            view?.run {
                if (resouceId == -1) {
                    return
                }
                var curHanlder: Handler? = handler
                if (curHanlder == null) {
                    curHanlder = MainThreadUtils.getHandler()
                }
                BitmapLoader.loadResource(view.context, resouceId, ValueCallback<Bitmap> { t ->
                    val blurBitmap: Bitmap? = if (t == null) {
                        null
                    } else {
                        BlurBitmap(view.context, t, mBlurRadio)
                    }
                    blurBitmap?.run {
                        curHanlder!!.post { view.setImageBitmap(blurBitmap) }
                    }
                })
            }
        }

        /**
         * Loads the URL without requesting a target size, and an empty URL skips the load.
         */
        fun BlurBackGround(url: String, view: ImageView?, handler: Handler?) {
            view?.run {
                if (TextUtils.isEmpty(url)) {
                    return
                }
                var curHanlder: Handler? = handler
                if (curHanlder == null) {
                    curHanlder = MainThreadUtils.getHandler()
                }
                BitmapLoader.loadUrl(view.context, url, ValueCallback<Bitmap> { t ->
                    val blurBitmap: Bitmap? = if (t == null) {
                        null
                    } else {
                        BlurBitmap(view.context, t, mBlurRadio)
                    }
                    blurBitmap?.run {
                        curHanlder!!.post { view.setImageBitmap(blurBitmap) }
                    }
                })
            }
        }
    }
}
