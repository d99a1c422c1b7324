/*
 * Shows a bottom-anchored score picker with nine numbered cells and reports the chosen score
 * through an optional listener on confirm. The cells are found by building resource id names and
 * reading them by reflection from the generated id class. They are stored in a map keyed by score,
 * and each cell's tag holds its score. Tapping a cell sets currentScore and repaints the
 * highlight; confirming passes currentScore, which starts at DEFAULT_SCORE, so confirming without
 * a tap reports 5.
 */
package cybemex.project.voice.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.garteria.view.ScreenUtils;
import com.R;
import com.common.lifecycle.Destroyable;

import java.lang.reflect.Field;
import java.util.HashMap;

import cybemex.project.common.dialog.SafeDialog;

public class VoiceGameScoreDialog extends SafeDialog implements Destroyable {

    private static final String TAG = "VoiceGameScoreDialog";

    private static final int DEFAULT_SCORE = 5;

    private View btnSure;
    private View btnCancel;

    private Context mContext;
    /**
     * Maps each score from 1 to 9 to its cell; a cell whose id lookup throws is not added.
     */
    private HashMap<Integer, TextView> scoreTvs = new HashMap<>();
    private OnOkClickedListener onOkClickedListener;
    /**
     * Set by each cell tap and read only when the sure button is pressed.
     */
    private int currentScore = DEFAULT_SCORE;

    public VoiceGameScoreDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        this.mContext = context;
        init();
    }


    public VoiceGameScoreDialog(@NonNull Context context) {
        this(context, R.style.radius_dialog);
    }

    private void init() {
        initView();
        initWindow();
        initListener();
    }

    private void initView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_dialog_voice_game_score, null);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dismiss();
                return true;
            }
            return false;
        });
        setContentView(view);

        btnSure = view.findViewById(R.id.btn_sure);
        btnCancel = view.findViewById(R.id.btn_cancel);

        initScoreViews(view);
        // Highlights the default cell so the starting score is visible before any tap.
        updateUI(DEFAULT_SCORE);
    }

    // Score views tv_num_1..tv_num_9 are resolved by resource field name
    private void initScoreViews(View view) {
        for (int i = 1; i <= 9; i++) {
            String key = "tv_num_" + i;
            try {
                // getField finds the public static int field named tv_num_i on R.id, and
                // getInt(null) reads it as a static value; a missing field is printed and that
                // cell skipped.
                Field field = R.id.class.getField(key);
                int res = field.getInt(null);
                TextView text = view.findViewById(res);
                // The tag stores the cell's score so the click handler can read it back from the
                // view itself.
                text.setTag(i);
                scoreTvs.put(i, text);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }
    }

    private void initWindow() {
        int dialogWidth = ScreenUtils.dpToPx(380);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Same width rule as the applause dialog, then pinned to the bottom with an 80 dp lift
        // from the bottom edge.
        if (ScreenUtils.getShortSide() - dialogWidth > (int) (ScreenUtils.getShortSide() * 0.25f)) {
            layoutParams.width = dialogWidth;
        } else {
            layoutParams.width = (int) (ScreenUtils.getShortSide() * 0.95f);
        }
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.y = ScreenUtils.dpToPx(80);
        getWindow().setAttributes(layoutParams);
        getWindow().setAttributes(layoutParams);
    }

    private void initListener() {
        btnSure.setOnClickListener(v -> {
            if (onOkClickedListener != null) {
                onOkClickedListener.onOkClicked(currentScore);
            }
            dismiss();
        });

        btnCancel.setOnClickListener(v -> {
            dismiss();
        });


        for (int i = 1; i <= scoreTvs.size(); i++) {
            TextView text = scoreTvs.get(i);

            // Each handler reads the score from the cell's tag, since a lambda cannot capture the
            // changing loop counter.
            text.setOnClickListener(v -> {
                Integer selected = (Integer) text.getTag();
                currentScore = selected;
                updateUI(selected);
            });
        }
    }

    /**
     * Paints only the cell whose key equals the argument as checked and all others as normal; a
     * score outside 1 to 9 leaves no cell checked.
     */
    private void updateUI(int currentScore) {
        for (int i = 1; i <= scoreTvs.size(); i++) {
            TextView text = scoreTvs.get(i);
            if (text != null) {
                if (i == currentScore) {
                    text.setBackgroundResource(R.color.color_voice_game_score_bg_checked);
                } else {
                    text.setBackgroundResource(R.color.color_voice_game_score_bg_normal);
                }
            }
        }
    }

    public void setOnOkClickedListener(OnOkClickedListener listener) {
        this.onOkClickedListener = listener;
    }

    public interface OnOkClickedListener {
        void onOkClicked(int currScore);
    }

    @Override
    protected void release() {

    }

    @Override
    public void destroy() {
        // Clears the cell map; release does nothing.
        scoreTvs.clear();
    }
}
