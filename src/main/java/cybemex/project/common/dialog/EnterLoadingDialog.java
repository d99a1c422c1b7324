package cybemex.project.common.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ProgressBar;

import com.R;

/**
 * A spinner shown over the screen while it waits (entering a room, preparing a share); it cannot
 * be cancelled by the user.
 */
public class EnterLoadingDialog extends SafeDialog {

    public EnterLoadingDialog(Context context) {
        super(context, R.style.DarkDialog);
        setContentView(new ProgressBar(context));
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
}
