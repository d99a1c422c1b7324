/*
 * Base dialog that builds itself while it is being constructed. It runs a fixed sequence of setup
 * hooks and sizes its window against the screen's short side.
 */
package cybemex.project.voice.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.WindowManager;

import com.garteria.view.ScreenUtils;
import com.R;
import com.core.Initializable;

import cybemex.project.common.dialog.SafeDialog;

public abstract class BasicFormatDialog extends SafeDialog implements Initializable {

    protected Context mContext;

    /**
     * Both constructors end up in the two-argument one, so init and every hook have already run
     * when control returns here. Subclass overrides therefore execute before the subclass's own
     * field initialisers.
     */
    public BasicFormatDialog(@NonNull Context context) {
        this(context, R.style.DarkDialog);
        mContext = context;
    }

    public BasicFormatDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
        init();
    }

    @Override
    public void init() {
        // Fixed order: views must exist before the window, listeners and data steps that use them.
        beforeInit();
        initView();
        initWindow();
        initListener();
        initEvent();
        initData();
    }

    protected void beforeInit() {

    }


    @Override
    public void initWindow() {
        int maxWidth = ScreenUtils.dpToPx(360);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        float percent = 0.25f;//占比
        int border = (int) (percent * ScreenUtils.getShortSide());
        // If dpToPx(360) gives 720 and the short side is 1600, the border is 400 and 1600 - 720 =
        // 880 > 400, so the width is 720. With a short side of 1080 and a max of 1080, 0 > 270
        // fails and the width is 1026.
        if (ScreenUtils.getShortSide() - maxWidth > border) {//两边差距大于最小间距时
            params.width = maxWidth;
        } else {
            params.width = (int) (0.95f * ScreenUtils.getShortSide());
        }
        getWindow().setAttributes(params);
    }
}
