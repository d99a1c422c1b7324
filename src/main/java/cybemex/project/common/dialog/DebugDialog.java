package cybemex.project.common.dialog;

import android.content.Context;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garteria.view.ScreenUtils;

/**
 * A dialog for developers, opened over a room to show its debug state; destroy closes it with
 * the room's views.
 */
public class DebugDialog extends SafeDialog {

    private final TextView mText;

    public DebugDialog(Context context) {
        super(context);
        ScrollView scrollView = new ScrollView(context);
        mText = new TextView(context);
        int padding = ScreenUtils.dpToPx(12);
        mText.setPadding(padding, padding, padding, padding);
        scrollView.addView(mText);
        setContentView(scrollView);
    }

    public void destroy() {
        dismiss();
    }
}
