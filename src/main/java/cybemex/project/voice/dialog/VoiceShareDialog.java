/*
 * Puts a caller-supplied view inside a fixed dialog frame that has one button. By default that
 * button closes the dialog. Callers can swap the content with changeContentView as often as
 * needed.
 */
package cybemex.project.voice.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.R;

import cybemex.project.common.dialog.SafeDialog;

/**
 * Frame for a share screen: the caller's content view above a single (close) button.
 */
public class VoiceShareDialog extends SafeDialog {

    private FrameLayout container;
    private View btnOnly;

    public VoiceShareDialog(Context context) {
        super(context, R.style.radius_dialog);
        setContentView(R.layout.layout_dialog_voice_share);
        container = (FrameLayout) findViewById(R.id.fl_voice_share_container);
        btnOnly = findViewById(R.id.btn_voice_share_only);
        btnOnly.setOnClickListener(v -> dismiss());
    }

    /**
     * Empties the frame first, so a null view leaves it blank. A view still attached elsewhere is
     * detached first, because Android lets a view have only one parent and addView would otherwise
     * throw.
     */
    public void changeContentView(View view) {
        container.removeAllViews();
        if (view != null) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            container.addView(view);
        }
    }

    /**
     * Replaces the default dismiss listener, so the dialog stays open unless the new listener
     * closes it.
     */
    public void setOnlyButtonListener(View.OnClickListener listener) {
        btnOnly.setOnClickListener(listener);
    }
}
