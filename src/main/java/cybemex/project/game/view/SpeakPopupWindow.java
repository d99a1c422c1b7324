/*
 * Shows a fixed 120 dp popup that plays a speaking animation while visible. showAtCenter centers
 * the popup in the window of the given view and starts the animation. hide stops the animation and
 * dismisses the popup. Both check isShowing first, so repeated calls in the same state do nothing.
 */
package cybemex.project.game.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.R;
import com.garteria.view.ScreenUtils;

public class SpeakPopupWindow extends PopupWindow {


    private ImageView speakImage;

    private AnimationDrawable speakAnimation;

    public SpeakPopupWindow(Context context) {
        super(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_speak_pop, null);
        speakImage = (ImageView) contentView.findViewById(R.id.speak_iv);
        speakImage.setImageResource(R.drawable.drawable_werewolf_speak_big);
        // The cast relies on the drawable resource being an animation; the later null checks cover
        // getDrawable returning null.
        speakAnimation = (AnimationDrawable) speakImage.getDrawable();
        setContentView(contentView);
        // Focusable, with outside touches off, so the popup takes input while shown and a tap
        // outside does not close it.
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(false);
        setWidth(ScreenUtils.dpToPx(120.0F));
        setHeight(ScreenUtils.dpToPx(120.0F));
        // Gives the popup a non-null, empty background, which older platform versions of
        // PopupWindow need for back-key and outside-touch handling.
        setBackgroundDrawable(new BitmapDrawable(context.getResources()));
    }


    public void showAtCenter(View view) {
        if (!isShowing()) {
            showAtLocation(view, Gravity.CENTER, 0, 0);
            if (speakAnimation != null) {
                speakAnimation.start();
            }
        }
    }

    public void hide() {
        if (isShowing()) {
            if (speakAnimation != null) {
                speakAnimation.stop();
            }
            dismiss();
        }
    }
}
