/*
 * Tip dialog with a title, message, image and two buttons that are both wired to dismiss. The body
 * can be replaced by another layout or view. Construction inflates the layout, sizes the window
 * and attaches listeners in that order. Afterwards callers chain the setters and button-mode
 * methods, each of which returns the same dialog.
 */
package cybemex.project.voice.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garteria.view.ScreenUtils;
import com.R;
public class BasicTipDialog extends Dialog {

    private Context mContext;

    private LinearLayout llContentViewContainer;
    private TextView tvTitle;
    private TextView tvMsg;
    private ImageView ivImage;
    private View btnSure;
    private View btnCancel;

    public BasicTipDialog(@NonNull Context context) {
        this(context, R.style.DarkDialog);
    }

    /**
     * Calls init last, so every view field is set before any public method can use it.
     */
    public BasicTipDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        mContext = context;
        init();
    }

    private void init() {
        initView();
        initWindow();
        initListener();
    }

    private void initView() {
        View root = LayoutInflater.from(mContext).inflate(R.layout.layout_dialog_basic_tip, null);
        root.setFocusable(true);
        root.setFocusableInTouchMode(true);
        // The root is made focusable just above so that it receives key events; a back press
        // reaching it dismisses the dialog and consumes the event.
        root.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dismiss();
                return true;
            }
            return false;
        });
        setContentView(root);
        llContentViewContainer = (LinearLayout) root.findViewById(R.id.ll_content_view_container);
        tvTitle = (TextView) root.findViewById(R.id.tv_title);
        tvMsg = (TextView) root.findViewById(R.id.tv_msg);
        ivImage = (ImageView) root.findViewById(R.id.iv_image);
        btnSure = root.findViewById(R.id.btn_sure);
        btnCancel = root.findViewById(R.id.btn_cancel);
    }

    private void initWindow() {
        // Same rule as the other dialogs, but capped at 300dp. The cap is used only when the short
        // side exceeds it by more than a quarter of the short side; otherwise the width is 95% of
        // the short side.
        int maxWidth = ScreenUtils.dpToPx(300);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        float percent = 0.25f;//占比
        int border = (int) (percent * ScreenUtils.getShortSide());
        if (ScreenUtils.getShortSide() - maxWidth > border) {//两边差距大于最小间距时
            params.width = maxWidth;
        } else {
            params.width = (int) (0.95f * ScreenUtils.getShortSide());
        }
        getWindow().setAttributes(params);
    }

    /**
     * Drops whatever the container held and inflates the given layout into it, with no parent at
     * inflate time.
     */
    public void changeContentView(int layoutId) {
        llContentViewContainer.removeAllViews();
        llContentViewContainer.addView(LayoutInflater.from(mContext).inflate(layoutId, null));
    }

    public void changeContentView(View view) {
        llContentViewContainer.removeAllViews();
        llContentViewContainer.addView(view);
    }

    /**
     * Shows only the confirm button; negative shows only cancel and twoButton shows both.
     * Whichever runs last decides the visibility.
     */
    public BasicTipDialog positive() {
        btnSure.setVisibility(View.VISIBLE);
        btnCancel.setVisibility(View.GONE);
        return this;
    }

    public BasicTipDialog negative() {
        btnSure.setVisibility(View.GONE);
        btnCancel.setVisibility(View.VISIBLE);
        return this;
    }

    public BasicTipDialog twoButton() {
        btnSure.setVisibility(View.VISIBLE);
        btnCancel.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Both buttons only close the dialog; neither reports which one was pressed.
     */
    private void initListener() {
        btnSure.setOnClickListener((v) -> {
            dismiss();
        });
        btnCancel.setOnClickListener((v) -> {
            dismiss();
        });
    }

    /**
     * Each setter writes straight to its view and returns this so calls can be chained before
     * show.
     */
    public BasicTipDialog setTitle(String title) {
        tvTitle.setText(title);
        return this;
    }

    public BasicTipDialog setMsg(String msg) {
        tvMsg.setText(msg);
        return this;
    }

    public BasicTipDialog setImage(int resId) {
        ivImage.setImageResource(resId);
        return this;
    }

    public BasicTipDialog setImage(Bitmap bitmap) {
        ivImage.setImageBitmap(bitmap);
        return this;
    }

}
