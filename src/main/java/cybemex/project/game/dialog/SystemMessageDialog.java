/*
 * Shows a system message with a title, a body and one button. Pressing the button dismisses the
 * dialog, and each call to dismiss() then runs the optional callback given to the constructor.
 */
package cybemex.project.game.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.R;
import cybemex.project.common.dialog.SafeDialog;

public class SystemMessageDialog extends SafeDialog implements View.OnClickListener {

    /**
     * 标题
     */
    private TextView mTitle;

    /**
     * 系统消息内容
     */
    private TextView mContent;

    /**
     * 按钮
     */
    private Button mButton;

    /**
     * 回调
     */
    private Runnable onDismiss;

    public SystemMessageDialog(@NonNull Context context, Runnable onDismiss) {
        super(context, R.style.DarkDialogAllowDismiss);
        setContentView(R.layout.layout_dialog_system);
        mTitle = (TextView) findViewById(R.id.system_dialog_title);
        mContent = (TextView) findViewById(R.id.system_dialog_msg);
        // Forces the message text to black whatever colour the theme would give it.
        mContent.setTextColor(context.getResources().getColor(android.R.color.black));
        mButton = (Button) findViewById(R.id.system_dialog_button);
        mButton.setOnClickListener(this);
        this.onDismiss = onDismiss;
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setContent(String content) {
        mContent.setText(content);
    }

    @Override
    protected void release() {

    }

    @Override
    public void onClick(View v) {
        // Only the dialog's own button is registered, but the id check keeps other views from
        // closing the dialog if this listener is reused.
        if (v.getId() == R.id.system_dialog_button) {
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Runs after the window is dismissed and accepts a null callback. The callback runs on
        // every dismiss() call, so dismissing twice runs it twice.
        if (onDismiss != null) onDismiss.run();
    }
}
