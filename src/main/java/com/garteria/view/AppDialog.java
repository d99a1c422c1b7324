package com.garteria.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A dialog with a title, a message or a custom content view, and negative and positive buttons
 * at the bottom right. Parts that are not set stay hidden. The buttons only run their listeners,
 * so a listener must dismiss the dialog itself.
 */
public class AppDialog extends Dialog {

    private final TextView titleView;
    private final TextView messageView;
    private final FrameLayout contentView;
    private final Button negativeButton;
    private final Button positiveButton;

    public AppDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding / 2);

        titleView = new TextView(context);
        titleView.setTextSize(18);
        titleView.setPadding(0, 0, 0, padding);
        titleView.setVisibility(View.GONE);
        root.addView(titleView);

        messageView = new TextView(context);
        messageView.setVisibility(View.GONE);
        root.addView(messageView);

        contentView = new FrameLayout(context);
        root.addView(contentView);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        negativeButton = new Button(context, null, android.R.attr.buttonBarButtonStyle);
        negativeButton.setVisibility(View.GONE);
        buttons.addView(negativeButton);
        positiveButton = new Button(context, null, android.R.attr.buttonBarButtonStyle);
        positiveButton.setVisibility(View.GONE);
        buttons.addView(positiveButton);
        root.addView(buttons);

        super.setContentView(root);
    }

    @Override
    public void setTitle(int titleId) {
        titleView.setText(titleId);
        titleView.setVisibility(View.VISIBLE);
    }

    public void setMessage(int messageId) {
        messageView.setText(messageId);
        messageView.setVisibility(View.VISIBLE);
    }

    /**
     * Puts the view between the message and the buttons, in place of any earlier one.
     */
    @Override
    public void setContentView(View view) {
        contentView.removeAllViews();
        contentView.addView(view);
    }

    public void setPositiveButton(int textId, View.OnClickListener listener) {
        showButton(positiveButton, textId, listener);
    }

    public void setNegativeButton(int textId, View.OnClickListener listener) {
        showButton(negativeButton, textId, listener);
    }

    private static void showButton(Button button, int textId, View.OnClickListener listener) {
        button.setText(textId);
        button.setOnClickListener(listener);
        button.setVisibility(View.VISIBLE);
    }
}
