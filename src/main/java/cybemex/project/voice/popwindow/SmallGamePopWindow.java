/*
 * Shows a full-width, five-column grid of small games in a popup, filled from the SmallGameManager
 * list at construction. It keeps the same overlay rule as the emotion picker: a static send time,
 * separate from the emotion window's, decides on each show whether the overlay is visible, and a
 * handler hides it 3000 ms after that time. dismiss clears pending hide messages, and the game
 * list is set only in initData.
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
import cybemex.project.common.tool.WrapContentGridLayoutManager;
import cybemex.project.common.utils.SafeHandler;
import cybemex.project.voice.adapter.SmallGameAdapter;
import cybemex.project.voice.manager.SmallGameManager;

public class SmallGamePopWindow extends PopupWindow {
    private Context mContext;
    private SmallGameAdapter adapter;
    private RecyclerView recyclerView;
    private View hideView;

    /**
     * Static, so it is shared by all SmallGamePopWindow instances; its starting value of zero
     * leaves the overlay hidden on the first show.
     */
    private static long sendTime = 0;
    private final int terminal = 3000;
    private SafeHandler safeHandler = new SafeHandler() {
        @Override
        public void handleMessage(Message msg) {
            // Any message hides the overlay, whatever its content.
            hideView.setVisibility(View.GONE);
        }
    };

    public SmallGamePopWindow(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    /**
     * initView runs first because initData attaches the adapter to recyclerView.
     */
    private void init() {
        initView();
        initData();
    }

    private void initView() {
        View contentView = View.inflate(mContext, R.layout.layout_small_game, null);
        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);
        // The focusable content view receives the back key, which dismisses the window and is
        // consumed by returning true.
        contentView.setOnKeyListener((view, keyCode, event) -> {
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
        recyclerView = (RecyclerView) contentView.findViewById(R.id.rv_voice_small_game);
        WrapContentGridLayoutManager manager = new WrapContentGridLayoutManager(mContext, 5);
        recyclerView.setLayoutManager(manager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        hideView = contentView.findViewById(R.id.view_voice_hide);
    }

    private void initData() {
        adapter = new SmallGameAdapter(mContext);
        // Loads the list before attaching the adapter, so the first layout already has the games.
        adapter.updateGameList(SmallGameManager.getInstance().getSmallGameList());
        recyclerView.setAdapter(adapter);
    }

    /**
     * Works any time after construction, since the constructor creates the adapter.
     */
    public void setOnItemClickListener(SmallGameAdapter.OnItemClickListener listener) {
        this.adapter.setOnItemClickListener(listener);
    }

    /**
     * Writes the static field, so every window of this class sees the new time.
     */
    public void setSendTime(long time) {
        sendTime = time;
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        long currentTime = System.currentTimeMillis();
        long currentInterval = currentTime - sendTime;
        // Example: if sendTime was 2500 ms ago, leftHide is 500 and the overlay hides half a
        // second after showing; at 3001 ms it stays hidden from the start.
        if (currentInterval > terminal) {
            hideView.setVisibility(View.GONE);
        } else {
            hideView.setVisibility(View.VISIBLE);
            long leftHide = terminal - currentInterval;
            safeHandler.sendEmptyMessageDelayed(0, leftHide);
        }
        super.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Removes all queued hide messages, including those left by several shows.
        safeHandler.removeCallbacksAndMessages(null);
    }
}
