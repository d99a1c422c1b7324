/*
 * Shows a number as three separate digit fields (hundreds, tens, units) inflated from a layout,
 * and can animate them one after another. All constructors go through init, which must finish
 * before setResult or jump, since both use the three TextViews it looks up. destroy stops any
 * animation still running on the digits.
 */
package cybemex.project.voice.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.R;
import com.common.lifecycle.Destroyable;

public class OctopusView extends RelativeLayout implements Destroyable {

    private Context mContext;
    private TextView tvBai, tvShi, tvGe;

    public OctopusView(Context context) {
        super(context);
        init(context);
    }

    public OctopusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OctopusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        initView();
    }

    private void initView() {
        View view = inflate(mContext, R.layout.layout_voice_game_zhangyuji, null);
        addView(view);
        tvBai = (TextView) findViewById(R.id.tv_zyj_bai);
        tvShi = (TextView) findViewById(R.id.tv_zyj_shi);
        tvGe = (TextView) findViewById(R.id.tv_zyj_ge);
    }

    /**
     * Splits count by integer arithmetic: 347 gives ge 7, shi 347 % 100 / 10 = 4 and bai 3. bai is
     * not capped, so 1234 shows 12, 3, 4.
     */
    public void setResult(int count) {
        int ge = count % 10;
        int shi = count % 100 / 10;
        int bai = count / 100;
        tvBai.setText(String.valueOf(bai));
        tvShi.setText(String.valueOf(shi));
        tvGe.setText(String.valueOf(ge));
    }

    public void jump() {
        // Each digit gets its own Animation instance because the start offsets differ (0, 500 and
        // 1000 ms), which makes the digits jump left to right in turn; setFillAfter keeps each
        // digit at its final frame.
        Animation jumpAnimation = AnimationUtils.loadAnimation(mContext, R.anim.anim_small_game_chou_mic);
        jumpAnimation.setFillAfter(true);
        tvBai.startAnimation(jumpAnimation);

        Animation jumpAnimation1 = AnimationUtils.loadAnimation(mContext, R.anim.anim_small_game_chou_mic);
        jumpAnimation1.setFillAfter(true);
        jumpAnimation1.setStartOffset(500);
        tvShi.startAnimation(jumpAnimation1);

        Animation jumpAnimation2 = AnimationUtils.loadAnimation(mContext, R.anim.anim_small_game_chou_mic);
        jumpAnimation2.setFillAfter(true);
        jumpAnimation2.setStartOffset(1000);
        tvGe.startAnimation(jumpAnimation2);
    }

    @Override
    public void destroy() {
        tvBai.clearAnimation();
        tvShi.clearAnimation();
        tvGe.clearAnimation();
    }
}
