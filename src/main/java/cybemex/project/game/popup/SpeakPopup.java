/*
 * Shows a centred popup with an animated speaking image, started by showSpeaking and stopped
 * together with the window by stopSpeaking.
 */
package cybemex.project.game.popup;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.garteria.view.ScreenUtils;
import com.R;
/**
 * 发言弹出框
 */

public class SpeakPopup extends PopupWindow {

    private ImageView speakImage;
    private AnimationDrawable animation;

    public SpeakPopup(Context context, int drawable) {
        super(context);
        View v = LayoutInflater.from(context).inflate(R.layout.layout_speak_pop, null);
        speakImage = (ImageView) v.findViewById(R.id.speak_iv);
        speakImage.setImageResource(drawable);
        // The cast requires the drawable resource to be an AnimationDrawable; any other drawable
        // type throws ClassCastException here.
        animation = (AnimationDrawable) speakImage.getDrawable();
        setContentView(v);
        //设置弹框获取焦点
        setFocusable(true);
        //设置窗口接受点击事件
        setTouchable(true);
        //设置点击外部不可取消
        setOutsideTouchable(false);
        setWidth(ScreenUtils.dpToPx(120.0F));
        setHeight(ScreenUtils.dpToPx(120.0F));
        setBackgroundDrawable(new BitmapDrawable(context.getResources()));
    }

    public void showSpeaking(View view) {
        // Showing and starting the animation happen only while the window is hidden; repeated
        // calls are ignored.
        if (!isShowing()) {
            showAtLocation(view, Gravity.CENTER, 0, 0);
            if (animation != null) {
                animation.start();
            }
        }
    }

    public void stopSpeaking() {
        // Stops the animation before dismissing; a call when the popup is not showing does
        // nothing.
        if (isShowing()) {
            if (animation != null) {
                animation.stop();
            }
            dismiss();
        }
    }
}
