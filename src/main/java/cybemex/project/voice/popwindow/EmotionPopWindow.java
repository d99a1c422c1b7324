/*
 * Shows a full-width emotion picker in a five-column grid inside a popup, filled from the
 * VoiceEmotionManager singleton and refreshed when its sync finishes. The constructor builds the
 * view and then the data, so the adapter exists before a listener is set. A static send time
 * shared by every instance decides on each show whether an overlay view appears, and a handler
 * message hides it once 3000 ms have passed since that time. dismiss drops pending messages, and
 * destroy detaches the sync callback and the adapter.
 */
package cybemex.project.voice.popwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.R;
import com.common.lifecycle.Destroyable;

import cybemex.project.common.tool.WrapContentGridLayoutManager;
import cybemex.project.common.utils.SafeHandler;
import cybemex.project.voice.adapter.VoiceEmotionAdapter;
import cybemex.project.voice.manager.VoiceEmotionManager;

/**
 * 表情窗口
 */

public class EmotionPopWindow extends PopupWindow implements Destroyable {
    private View hideView;
    /**
     * Static, so a time set through one window affects every EmotionPopWindow; it starts at zero,
     * which makes the interval far larger than 3000 and leaves the overlay hidden.
     */
    private static long sendTime = 0;
    /**
     * Interval in milliseconds after sendTime during which the overlay stays visible.
     */
    private final int terminal = 3000;
    private VoiceEmotionAdapter adapter;
    private Context mContext;
    private RecyclerView recyclerView;
    /**
     * Any message hides the overlay; the message's what and content are ignored.
     */
    private SafeHandler safeHandler = new SafeHandler() {
        @Override
        public void handleMessage(Message msg) {
            hideView.setVisibility(View.GONE);
        }
    };

    public EmotionPopWindow(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    /**
     * initView must run first, because initData sets the adapter on recyclerView, which initView
     * assigns.
     */
    private void init() {
        initView();
        initData();
    }

    private void initView() {
        View contentView = View.inflate(mContext, R.layout.layout_pop_voice_emotion, null);
        // The content view takes focus so its key listener receives the back key; returning true
        // consumes the key after dismissing.
        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);
        contentView.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dismiss();
                return true;
            }
            return false;
        });
        setContentView(contentView);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setAnimationStyle(R.style.voice_emotion_pop);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.rv_voice_emotion);
        WrapContentGridLayoutManager manager = new WrapContentGridLayoutManager(mContext, 5);
        recyclerView.setLayoutManager(manager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        hideView = contentView.findViewById(R.id.view_voice_hide);

    }

    private void initData() {
        adapter = new VoiceEmotionAdapter(mContext);
        recyclerView.setAdapter(adapter);
        // The callback reads the manager's data again each time it fires, so the list follows
        // later syncs.
        VoiceEmotionManager.getInstance().setOnEmotionSyncFinished(() -> {
            if (adapter != null)
                adapter.updateEmotionList(VoiceEmotionManager.getInstance().getEmotions().getData());
        });
        // Fills the list at once with whatever data the manager already holds, before any sync
        // completes.
        adapter.updateEmotionList(VoiceEmotionManager.getInstance().getEmotions().getData());
    }


    public void setOnItemClickedListener(VoiceEmotionAdapter.OnItemClickedListener listener) {
        adapter.setOnItemClickedListener(listener);
    }

    /**
     * Writes the static field, so the value carries over to windows created later.
     */
    public void setSendTime(long time) {
        sendTime = time;
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        long currentTime = System.currentTimeMillis();
        long currentInterval = currentTime - sendTime;
        // Example: a sendTime 1000 ms ago gives an interval of 1000, not above 3000, so the
        // overlay shows and a message 2000 ms later hides it; an interval of exactly 3000 also
        // shows it, with a zero delay.
        if (currentInterval > terminal) {
            hideView.setVisibility(View.GONE);
        } else {
            hideView.setVisibility(View.VISIBLE);
            long restHide = terminal - currentInterval;
            // Each show within the interval queues another message, and these stay queued until
            // delivery or dismiss.
            safeHandler.sendEmptyMessageDelayed(0, restHide);
        }
        super.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Clears every pending hide message so none runs after the window closes.
        safeHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void destroy() {
        // Releases the adapter and the sync callback; pending hide messages are cleared only in dismiss.
        VoiceEmotionManager.getInstance().setOnEmotionSyncFinished(null);
        if (adapter != null) {
            adapter.destroy();
        }
    }
}
