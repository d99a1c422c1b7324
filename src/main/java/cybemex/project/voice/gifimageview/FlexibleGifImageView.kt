/*
 * Plays a GIF from raw bytes in an image view. Frames are decoded on a background HandlerThread
 * and shown on the main thread. Every public call is posted to the main-thread handler, so calls
 * run in the order they were made, and `load` must come before `start` for anything to play. The
 * volatile flags `mIsRunning` and `mIsPause` pass control from the main thread to the worker loop
 * in `run`. The `mHandlerThread` identity check lets a replaced loop stop and release only its own
 * thread. Start, frame and end callbacks come from the worker thread; pause and resume callbacks
 * come from the main thread.
 */
package cybemex.project.voice.gifimageview

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet
import android.util.Log

/**
 * Gif图像显示控件
 */
class FlexibleGifImageView : AppCompatImageView, Runnable {

    /**
     * Main-thread handler that every public method posts through, which orders their state changes
     * against each other.
     */
    private val mHandler = Handler(Looper.getMainLooper())
    /**
     * The current worker thread. `run` compares the running thread against it, so an older loop
     * exits once a newer thread replaces it.
     */
    @Volatile
    private var mHandlerThread: HandlerThread? = null
    private var mActionHandler: Handler? = null

    private var mObserver: FlexibleGifImageViewObserver? = null
    private var mGifDecoder: GifDecoder? = null
    @Volatile
    private var mIsRunning: Boolean = false
    @Volatile
    private var mIsPause: Boolean = false
    /**
     * When greater than zero, this replaces the GIF's own per-frame delay in `run`.
     */
    private var mFrameInterval: Long = 0

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * 开启子线程
     */
    private fun startThread() {
        // A new thread is created on each start. Posting `this` makes `run` execute on that
        // thread's looper.
        mHandlerThread = HandlerThread("FlexibleGifImageView")
        mHandlerThread!!.start()
        mActionHandler = Handler(mHandlerThread!!.looper)
        mActionHandler!!.post(this)
        printLog("create and start FlexibleGifImageView Thread")
    }

    /**
     * 释放子线程资源
     */
    private fun releaseThread() {
        // Called from the end of `run` on the worker thread. It clears pending work only if this
        // thread is still the current one, then quits the calling thread's looper so the
        // HandlerThread ends.
        if (Thread.currentThread() === mHandlerThread) mActionHandler?.removeCallbacksAndMessages(null)
        Looper.myLooper()?.quit()
        printLog("release FlexibleGifImageView Thread")
    }

    /**
     * 主线程执行
     */
    private fun exec(runnable: Runnable) {
        mHandler.post(runnable)
    }

    /**
     * 延迟执行
     */
    private fun exec(runnable: Runnable, delay: Long) {
        mHandler.postDelayed(runnable, delay)
    }

    /**
     * 设置回调
     */
    fun setObserver(flexibleGifImageViewObserver: FlexibleGifImageViewObserver) {
        this@FlexibleGifImageView.mObserver = flexibleGifImageViewObserver
    }

    /**
     * 加载Gif
     */
    fun load(bytes: ByteArray): FlexibleGifImageView {
        // Decoding happens on the main thread. If `read` throws, the decoder is null and `run`
        // breaks out on its first pass.
        exec(Runnable {
            mGifDecoder = GifDecoder()
            try {
                mGifDecoder?.read(bytes)
            } catch (e: Exception) {
                mGifDecoder = null
            }
        })
        return this@FlexibleGifImageView
    }

    /**
     * 强制设置帧边间隔
     */
    fun interval(duration: Long): FlexibleGifImageView {
        // Ignored while an animation is running, so the interval only takes effect on the next
        // start.
        exec(Runnable {
            if (!mIsRunning) {
                mFrameInterval = duration
            }
        })
        return this@FlexibleGifImageView
    }

    /**
     * 启动某一帧动画
     */
    fun goTo(frame: Int): FlexibleGifImageView {
        exec(Runnable {
            if (!mIsRunning) {
                // Skipped when the decoder is already at `frame`; otherwise it passes `frame - 1`,
                // so goTo(5) sets index 4.
                if (mGifDecoder != null && mGifDecoder!!.getCurrentFrameIndex() != frame) {
                    mGifDecoder?.setFrameIndex(frame - 1)
                }
            }
        })
        return this@FlexibleGifImageView
    }

    /**
     * 启动动画
     */
    fun start(): FlexibleGifImageView {
        exec(Runnable {
            // The guard keeps a second start from creating another thread while one is running.
            if (!mIsRunning) {
                mIsRunning = true
                startThread()
            }
        })
        return this@FlexibleGifImageView
    }

    /**
     * 停止动画
     */
    fun stop(): FlexibleGifImageView {
        exec(Runnable {
            // Only clears the flag. The loop sees it at its next check, then fires
            // `onAnimationEnd` and releases its thread.
            mIsRunning = false
        })
        return this@FlexibleGifImageView
    }

    /**
     * 暂停动画
     */
    fun pause(): FlexibleGifImageView {
        exec(Runnable {
            mIsPause = true
            mObserver?.onAnimationPause()
        })
        return this@FlexibleGifImageView
    }

    /**
     * 恢复动画
     */
    fun resume(): FlexibleGifImageView {
        exec(Runnable {
            mIsPause = false
            mObserver?.onAnimationResume()
        })
        return this@FlexibleGifImageView
    }

    /**
     * 释放资源
     */
    fun release(): FlexibleGifImageView {
        exec(Runnable {
            mIsRunning = false
        })
        return this@FlexibleGifImageView
    }

    private fun printLog(text: String) {
        Log.i("FlexibleGifImageView", "$text")
    }

    /**
     * Runs on the worker thread until stopped, replaced, out of decoder, or `advance` returns
     * false.
     */
    override fun run() {
        mObserver?.onAnimationStart()
        printLog("animation start")
        while (mIsRunning && Thread.currentThread() === mHandlerThread) {
            // While paused, the loop keeps iterating without decoding or sleeping.
            if (mIsPause) continue
            val decoder = mGifDecoder ?: break
            val needSleep = decoder.advance()
            try {
                val s1 = System.nanoTime()
                var tmpBitmap = mGifDecoder?.getNextFrame()
                mObserver?.let { tmpBitmap = it.onAnimationFrame(tmpBitmap) }
                val s2 = System.nanoTime()
                // Decode-plus-callback time in milliseconds (nanoseconds divided by one million),
                // which is subtracted from the frame delay below.
                val w = (s2 - s1) / 1000 / 1000
                exec(Runnable {
                    val bitmap = tmpBitmap
                    // Checked again on the main thread, so a frame posted just before a stop is
                    // not shown.
                    if (mIsRunning && bitmap != null) {
                        this@FlexibleGifImageView.setImageBitmap(bitmap)
                    }
                })
                // When `advance` returns false, this frame is still posted and then the loop ends.
                if (!needSleep) break
                var delay = mGifDecoder?.getNextDelay() ?: 0
                // For example, a 100ms frame delay with 30ms of work sleeps 70ms. If
                // `mFrameInterval` is set, it sleeps that instead, but only when the remaining
                // delay is positive.
                delay -= w.toInt()
                if (delay > 0) {
                    Thread.sleep(if (mFrameInterval > 0) mFrameInterval else delay.toLong())
                }
            } catch (e: Exception) {
                // A failing frame is logged and the loop moves on to the next one.
                e.printStackTrace()
            }
        }
        mObserver?.onAnimationEnd()
        printLog("animation end")
        val thread = Thread.currentThread()
        // Clears the running flag only if no newer thread has taken over, so a restarted animation
        // is not marked stopped.
        exec(Runnable { if (mHandlerThread === thread) mIsRunning = false })
        releaseThread()
    }

    /**
     * 自定义回调
     */
    interface FlexibleGifImageViewObserver {

        /**
         * 动画开始回调
         */
        fun onAnimationStart()

        /**
         * 动画帧回调
         */
        fun onAnimationFrame(bitmap: Bitmap?): Bitmap?

        /**
         * 动画结束回调
         */
        fun onAnimationEnd()

        /**
         * 动画暂停
         */
        fun onAnimationPause()

        /**
         * 动画恢复
         */
        fun onAnimationResume()

    }
}
