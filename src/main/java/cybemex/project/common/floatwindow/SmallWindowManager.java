package cybemex.project.common.floatwindow;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.R;
import com.garteria.ImageLoader;
import com.garteria.RxHelper;
import com.garteria.view.FloatView;
import com.garteria.view.ScreenUtils;

import cybemex.project.common.event.SmallWindowEvent;

/**
 * The app's handle on the small floating voice-room window: the master's head over the lobby's
 * screen, dragged by its FloatView and tapped to go back to the room, with a close button that
 * asks for the room's end (DestroyRoomFromSwEvent). NotifyDesTorySW takes the window away,
 * NotifySWChangeHead shows another head.
 */
public class SmallWindowManager {

    private View mWindow;

    public void show(Activity host, String headUrl, View.OnClickListener onTap) {
        removeWindow();
        mWindow = LayoutInflater.from(host).inflate(R.layout.layout_voice_small_window, null);
        FloatView handle = mWindow.findViewById(R.id.sw_float);
        handle.setParent(mWindow);
        handle.setOnClickListener(onTap);
        mWindow.findViewById(R.id.sw_close).setOnClickListener(v -> RxHelper.cancel(new SmallWindowEvent.DestroyRoomFromSwEvent()));
        ImageView head = mWindow.findViewById(R.id.sw_head);
        ImageLoader.load(host, headUrl, head, R.drawable.default_head);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(ScreenUtils.dpToPx(16), ScreenUtils.dpToPx(120), 0, 0);
        ((ViewGroup) host.findViewById(android.R.id.content)).addView(mWindow, params);
        RxHelper.create(this, SmallWindowEvent.NotifyDesTorySW.class).setCallback(event -> removeWindow()).execute();
        RxHelper.create(this, SmallWindowEvent.NotifySWChangeHead.class)
                .setCallback(event -> ImageLoader.load(head.getContext(), event.headImgUrl, head, R.drawable.default_head)).execute();
    }

    public void dismiss() {
        RxHelper.cancel(new SmallWindowEvent.NotifyDesTorySW());
    }

    private void removeWindow() {
        RxHelper.register(this);
        if (mWindow != null && mWindow.getParent() != null) {
            ((ViewGroup) mWindow.getParent()).removeView(mWindow);
        }
        mWindow = null;
    }
}
