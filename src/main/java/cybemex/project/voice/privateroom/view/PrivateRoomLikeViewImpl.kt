/*
 * Runs a like button with a cooldown. A click plays a praise animation, tells the observer,
 * disables the button and starts a countdown that fills a round progress bar until the button is
 * enabled again. The countdown callbacks post their work to a main-looper handler, so the views
 * change on the main thread. startLoad starts a cooldown without notifying anyone, and getRestore
 * and restore carry the enabled flag and the remaining seconds across a snapshot. destroy cancels
 * the task, drops the observer and releases the handler.
 */
package cybemex.project.voice.privateroom.view

import android.graphics.PointF
import android.os.Looper
import android.view.View
import android.widget.Button
import com.R
import cybemex.project.common.exhibition.gift.GiftsSupervisor
import cybemex.project.common.utils.CountDownTaskManager
import cybemex.project.common.utils.SafeHandler
import cybemex.project.game.view.RoundProgressBar

/*
    点赞
*/

class PrivateRoomLikeViewImpl(rootView: View, observer: PrivateRoomLikeViewObserver) : View.OnClickListener, PrivateRoomLikeView {

    /**
     * The like logic and every countdown callback run through postSafely on this main-looper
     * handler.
     */
    private val mHandler: SafeHandler = SafeHandler(Looper.getMainLooper())

    private var mLikeViewObserver: PrivateRoomLikeViewObserver? = null
    private val mLike: Button
    private val mLikeProgress: RoundProgressBar
    /**
     * Guards against overlapping cooldowns: like returns early while this is false, and only
     * onFinish or restore set it back to true.
     */
    private var mEnable = true
    private var mCountDownTask: CountDownTaskManager.CountDownTask? = null

    //Block时间。
    private val mLikeDelaySeconds = 2 * 60
    /**
     * Whole seconds left, updated on each tick; for example, a remainTime of 95500 ms gives 95.
     * getRestore saves this value.
     */
    private var mCurCountDown = 0

    init {
        mLike = rootView.findViewById<View>(R.id.id_room_like_button) as Button
        mLikeProgress = rootView.findViewById<View>(R.id.id_room_like_progress) as RoundProgressBar
        mLikeViewObserver = observer
        mLike.setOnClickListener(this)
    }

    override fun startLoad() {
        like(mLikeDelaySeconds, false)
    }

    /**
     * seconds is the cooldown length, and needNotify is true only for a user click, which also
     * animates and calls onLike.
     */
    private fun like(seconds: Int, needNotify: Boolean) {
        mHandler.postSafely(object : Runnable {
            override fun run() {
                if (!mEnable) {
                    return
                }
                mEnable = false
                mLike.isEnabled = mEnable
                // A 120 s cooldown gives 120000 ms, which also becomes the progress bar's max.
                val totalMillis = (seconds * 1000).toLong()
                if (needNotify) {
                    showAnim()
                    mLikeViewObserver?.onLike()
                }
                // Any earlier task is torn down before it is replaced, so only one task drives the
                // bar.
                mCountDownTask?.cancelTask()
                mCountDownTask?.destroyTask()
                mLikeProgress.max = totalMillis.toInt()
                mCountDownTask = CountDownTaskManager.CountDownTask(totalMillis, 16L, seconds, object : CountDownTaskManager.CountDownTaskListener {
                    override fun onTick(remainTime: Int) {
                        mHandler.postSafely(object : Runnable {
                            override fun run() {
                                mCurCountDown = remainTime / 1000
                                // The bar fills as time runs out. With max 120000 and remainTime
                                // 30000, progress becomes 90000. A remainTime above max would give
                                // a negative value, and that update is skipped.
                                val position = mLikeProgress.max - remainTime
                                if (position >= 0) {
                                    mLikeProgress.progress = position
                                }
                            }
                        })
                    }

                    override fun onStart(time: Int) {
                        mHandler.postSafely(object : Runnable {
                            override fun run() {
                                mLikeProgress.visibility = View.VISIBLE
                            }
                        })
                    }

                    override fun onFinish() {
                        mHandler.postSafely(object : Runnable {
                            override fun run() {
                                mLikeProgress.visibility = View.GONE
                                // Once the countdown ends, the task is disposed of and the button
                                // can be clicked again.
                                mCountDownTask?.cancelTask()
                                mCountDownTask?.destroyTask()
                                mEnable = true
                                mLike.isEnabled = mEnable
                            }
                        })
                    }
                })
                mCountDownTask?.startTask()
            }
        })
    }

    private fun like() {
        like(mLikeDelaySeconds, true)
    }

    /**
     * The elapsed seconds since the snapshot are subtracted from the saved remaining seconds. For
     * example, 100 s saved and 30 s passed restarts a 70 s cooldown without notifying.
     */
    override fun restore(restoreData: PrivateRoomLikeViewImpl.RestoreData?) {
        restoreData?.let {
            val restoreEnable = it.restoreEnable
            val remainCountTime = it.remainCountTime
            val countDown = it.remainCountDownSecond
            val time = (System.currentTimeMillis() - remainCountTime) / 1000
            val remainCountDown = (countDown - time).toInt()
            //已经CountDown完了
            if (remainCountDown <= 0) {
                // The cooldown has already expired. Only the flag is set here, and the button's
                // isEnabled is left unchanged.
                if (!restoreEnable) {
                    mEnable = true
                }
                return
            }
            // This must be true first, or like would return early without starting the countdown.
            mEnable = true
            like(remainCountDown, false)
        }
    }

    override fun getRestore(): PrivateRoomLikeViewImpl.RestoreData {
        // remainCountTime holds the snapshot time in milliseconds, which restore uses to work out
        // the elapsed time.
        return PrivateRoomLikeViewImpl.RestoreData(System.currentTimeMillis(), mEnable, mCurCountDown)
    }

    override fun onClick(view: View?) {
        // Clicks are routed by view id, and only the like button triggers a like.
        val id = view!!.id
        if (id == R.id.id_room_like_button) {
            like()
        }
    }

    /**
     * The praise animation starts at the button's top-left corner on screen and rises straight up
     * to y 0 at the same x.
     */
    private fun showAnim() {
        val location = IntArray(2)
        mLike.getLocationOnScreen(location)
        val x = location[0].toFloat()
        val y = location[1].toFloat()
        val startPoint = PointF(x, y)

        val endPoint = PointF(startPoint.x, 0f)
        GiftsSupervisor.DispatchPraiseAnimEvent(mLike.context, startPoint, endPoint, mLike.width, mLike.height)
    }

    override fun destroy() {
        mCountDownTask?.cancelTask()
        mCountDownTask?.destroyTask()
        mLikeViewObserver = null
        mHandler.release()
    }

    /**
     * restore reads back the snapshot that getRestore writes here.
     */
    class RestoreData constructor(var remainCountTime: Long, var restoreEnable: Boolean, var remainCountDownSecond: Int)
}
