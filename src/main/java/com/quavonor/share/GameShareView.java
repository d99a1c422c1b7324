/*
 * Builds a 270 by 380 dp share card and can render it to a bitmap without it ever being shown on
 * screen. The constructor fills the card from a GameShareFactory.Builder: user name, game type,
 * avatar URL, and a win or lose background with matching message. It then sets layout params.
 * toBitmap reads its target size from those params, so it relies on the constructor having set
 * them.
 */
package com.quavonor.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.cybemex.werewolfChina.R;

import com.garteria.ImageLoader;
import com.garteria.view.ScreenUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import cybemex.project.common.utils.GameShareFactory;

/**
 * 游戏分享图界面
 */

public class GameShareView extends FrameLayout {

    //控件大小
    private int viewWidth = ScreenUtils.dpToPx(270f);
    /**
     * Converted to pixels once per instance. These are the only size source for the layout params
     * and therefore for the bitmap.
     */
    private int viewHeight = ScreenUtils.dpToPx(380f);

    private Context context;

    public GameShareView(GameShareFactory.Builder builder,@NonNull Context context) {
        super(context);
        this.context = context;
        bindShareContent(builder);
        // The view is never attached to a parent here, so these params exist only because they are
        // set explicitly. toBitmap measures against their width and height.
        setLayoutParams(new ViewGroup.LayoutParams(viewWidth, viewHeight));
    }

    /**
     * Each call inflates a fresh copy of the layout and appends it as a child, so a second call
     * stacks another card on top of the first. The win flag selects both the background and the
     * message, keeping the two consistent.
     */
    public void bindShareContent(GameShareFactory.Builder builder) {
        View content = View.inflate(context, R.layout.layout_game_share, null);
        View shareBg = content.findViewById(R.id.share_bg);
        TextView userNameText = (TextView) content.findViewById(R.id.gameover_share_name);
        TextView gameTypeText = (TextView) content.findViewById(R.id.gameover_game_type);
        TextView gameMsgText = (TextView) content.findViewById(R.id.gameover_game_message);
        CircleImageView userIcon = (CircleImageView) content.findViewById(R.id.gameover_share_iv);

        userNameText.setText(builder.getUserName());
        gameTypeText.setText(builder.getGameType());
        if (builder.isWin()) {
            shareBg.setBackgroundResource(R.mipmap.ico_gameover_share_win_bg_kuaiwan);
            gameMsgText.setText(R.string.string_game_win);
        } else {
            shareBg.setBackgroundResource(R.mipmap.ico_gameover_share_lose_bg_kuaiwan);
            gameMsgText.setText(R.string.string_game_lose);
        }
        ImageLoader.load(context, builder.getImageUrl(), userIcon, R.mipmap.default_head);

        addView(content);
    }

    public Bitmap toBitmap() {
        // A detached view has no size until it is measured and laid out. EXACTLY pins it to the
        // pixel size set in the constructor, whatever the child layout would ask for.
        measure(MeasureSpec.makeMeasureSpec(getLayoutParams().width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getLayoutParams().height, MeasureSpec.EXACTLY));
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
        // ARGB_8888 takes four bytes per pixel, so a 540 by 760 pixel card needs 540 × 760 × 4 =
        // 1,641,600 bytes.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        draw(canvas);
        return bitmap;
    }
}
