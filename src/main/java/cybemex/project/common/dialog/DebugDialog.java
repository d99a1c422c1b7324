package cybemex.project.common.dialog;

import android.content.Context;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garteria.RxHelper;
import com.garteria.view.ScreenUtils;

import cybemex.project.common.event.DebugEvent;
import cybemex.project.game.data.GameModels;

/**
 * A dialog for developers, opened over a room to show its debug state: the lines posted with
 * RoomSocketEngineHelper.postMessageIntoDebug (a GameModels.StringHolder each), shown when a
 * DeveloperShowDebugEvent is posted; destroy closes it with the room's views.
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
        RxHelper.create(this, GameModels.StringHolder.class)
                .setCallback(holder -> mText.append(holder.getMessage() + "\n")).execute();
        RxHelper.create(this, DebugEvent.DeveloperShowDebugEvent.class).setCallback(event -> show()).execute();
    }

    public void destroy() {
        RxHelper.register(this);
        dismiss();
    }
}
