/*
 * Shows incoming paper planes one at a time as a single card inside the root container and keeps
 * displaced ones in a cache list. addPaperPlane posts work to a SafeHandler. The first plane
 * inflates a ViewHolder and adds its view. Each later plane replaces the shown one, and the
 * displaced plane is pushed to the front of the cache, so the newest plane is shown first. A press
 * on the root, the close view or the card calls removeTop, which takes the next plane from the
 * cache front or removes the card when the cache is empty. For example, adding A, B and C shows C
 * with cache [B, A], and each dismissal then shows B, then A, then nothing.
 */
package cybemex.project.voice.privateroom.view

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.R
import com.garteria.ImageLoader
import com.garteria.view.ScreenUtils
import cybemex.project.common.utils.SafeHandler
import cybemex.project.voice.privateroom.PrivateRoomPaperPlaneViewObserver
import cybemex.project.voice.privateroom.PrivateRoomTools
import cybemex.project.voice.privateroom.model.PrivateRoomPaperPlane
import java.util.LinkedList

class PrivateRoomPaperPlaneViewImpl(private var mRootView: ViewGroup, mObserver: PrivateRoomPaperPlaneViewObserver) :
    PrivateRoomPaperPlaneView {

    private var mObserver: PrivateRoomPaperPlaneViewObserver? = mObserver;
    private var mCurHolder: ViewHolder? = null;
    private var mPlaneWidth: Int;
    private var mPlaneHeight: Int;
    private val mSafeHandler: SafeHandler = SafeHandler();
    /**
     * Used as a stack: inserts and removals both happen at index 0.
     */
    private var mPaperPlanesCache: MutableList<PrivateRoomPaperPlane> = LinkedList();

    init {
        mPlaneWidth = ScreenUtils.dpToPx(300f);
        mPlaneHeight = ScreenUtils.dpToPx(70f);
        //拦截触摸事件
        mRootView.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                // Returns false with no card so touches pass on; otherwise every event is consumed
                // and only a press dismisses the card.
                return if (mCurHolder == null) false else {
                    if (event.action == MotionEvent.ACTION_DOWN) {
                        removeTop();
                    }
                    true;
                }
            }
        });
    }

    override fun destroy() {
        clearPaperPlane();
        mSafeHandler.release();
        mObserver = null;
    }

    override fun addPaperPlane(paperPlaneList: List<PrivateRoomPaperPlane>?) {
        paperPlaneList?.forEach {
            addPaperPlane(it);
        };
    }

    override fun addPaperPlane(paperPlane: PrivateRoomPaperPlane) {
        // Running through the handler keeps adds in call order, and after destroy releases the
        // handler posted adds go through its release handling.
        mSafeHandler.postSafely(object : Runnable {
            override fun run() {
                if (mCurHolder == null) {
                    mCurHolder = createPaperPlaneViewHolder(paperPlane);
                    mRootView.addView(
                        mCurHolder!!.root,
                        ViewGroup.LayoutParams(mPlaneWidth, mPlaneHeight)
                    );
                } else {
                    // The card's view is reused rather than a new one being added, so the root
                    // never holds more than this one card view.
                    var removePaperPlane = mCurHolder!!.replaceAndGet(paperPlane);
                    removePaperPlane?.let {
                        mPaperPlanesCache.add(0, it);
                    };
                }
            }
        });
    }

    private fun removeTop() {
        if (mCurHolder != null) {
            // The dismissed plane is dropped, not returned to the cache.
            mCurHolder!!.data = null;
            if (mPaperPlanesCache.size > 0) {
                var paperPlane = mPaperPlanesCache.removeAt(0);
                mCurHolder!!.replaceAndGet(paperPlane);
            } else {
                //移除当前
                mRootView.removeView(mCurHolder!!.root);
                mCurHolder = null;
            }
        }
    }

    private fun createPaperPlaneViewHolder(paperPlane: PrivateRoomPaperPlane): ViewHolder {
        val holder = ViewHolder();
        holder.root = View.inflate(
            mRootView.context,
            R.layout.layout_private_room_paper_plane_view,
            null
        );
        holder.head = holder.root.findViewById(R.id.id_userhead) as ImageView;
        holder.text = holder.root.findViewById(R.id.id_paper_plane_text) as TextView;
        // Kept untyped because only its click listener is used.
        holder.close = holder.root.findViewById(R.id.id_close)
        holder.replay_text = holder.root.findViewById(R.id.text2) as TextView;
        holder.close.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                removeTop();
            }
        });
        // Reports the plane shown at click time before dismissing it. replaceAndGet turns this off
        // for planes whose position PositionInOutSeat accepts.
        holder.root.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                //执行回复命令
                mObserver?.onPaperPlaneReplay(holder.data);
                removeTop();
            }
        });
        holder.replaceAndGet(paperPlane);
        return holder;
    }

    /**
     * Removes every child of the root, not only the card, and drops the holder so the next add
     * inflates a fresh one.
     */
    override fun clearPaperPlane() {
        mPaperPlanesCache.clear();
        mRootView.removeAllViews();
        mCurHolder = null;
    }


    class ViewHolder {
        lateinit var root: View;
        lateinit var head: ImageView;
        lateinit var text: TextView;
        lateinit var close: View;
        lateinit var replay_text: TextView;
        var data: PrivateRoomPaperPlane? = null;


        /**
         * Binds the plane to the existing views and returns the plane it displaced, which is null
         * on a new holder's first bind.
         */
        fun replaceAndGet(paperPlane: PrivateRoomPaperPlane): PrivateRoomPaperPlane? {
            var removePaperPlane = data;
            ImageLoader.loadImage(head.context, paperPlane.fromUserIcon, head, R.drawable.default_head);
            text.text = paperPlane.text;
            data = paperPlane;
            if (PrivateRoomTools.PositionInOutSeat(paperPlane.mSelfPosition)) {
                root.isClickable = false
                replay_text.visibility = View.GONE
            } else {
                root.isClickable = true
                replay_text.visibility = View.VISIBLE
            }
            return removePaperPlane;
        }
    }

}
