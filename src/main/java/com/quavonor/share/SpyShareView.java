/*
 * Builds a fixed-size result card that is filled from a VoiceSAFBean and then rendered off-screen
 * to a Bitmap. Construction inflates the card layout, looks up its child views once and sizes the
 * view from the screen's short and long sides. setData picks one of four result states from isSpy
 * and victory. Each state rewrites the same flag, icon, text, color and background views, and
 * setData then rebuilds two rows of player avatars. captureBitmap must come after the data is set,
 * since it measures, lays out and draws the view as it stands at that moment.
 */
package com.quavonor.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cybemex.werewolfChina.R;

import com.garteria.ImageLoader;
import com.garteria.view.ScreenUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import cybemex.project.common.utils.MessageUtils;
import cybemex.project.voice.model.VoiceSAFBean;
import cybemex.project.voice.model.VoiceSimpleUserBean;
import cybemex.project.voice.utils.PositionHelper;

public class SpyShareView extends RelativeLayout {

    private ImageView flagIcon ;
    private TextView spyWordText ;
    private TextView goodWordText ;
    private ImageView spyVictoryIcon ;
    private ImageView goodVictoryIcon ;
    private TextView spyResultText ;
    private TextView goodResultText ;
    private LinearLayout spyContainer ;
    private LinearLayout goodContainer ;

    private View spyShareBg ;
    private View shareContentView ;
    private ImageView qrCodeView ;
    /**
     * Set by every constructor and used by the show and fill methods for colors and row inflation.
     */
    private Context context ;

    /**
     * Field initializers run after the super constructor and before initViews, so both sizes are
     * ready when initViews builds the layout params; height comes from getLongSide and width from
     * getShortSide.
     */
    int height = ScreenUtils.getLongSide();
    int width = ScreenUtils.getShortSide();

    public SpyShareView(Context context) {
        super(context);
        this.context = context ;
        initViews() ;
    }

    public SpyShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context ;
        initViews() ;
    }

    public SpyShareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context ;
        initViews() ;
    }

    public void initViews() {
        // The layout is inflated with a null root and added as the only child, and the lookups
        // below search this view's children, so they must follow the addView.
        addView(inflate(getContext(), R.layout.layout_voice_spy_share_view, null));
        flagIcon = (ImageView) findViewById(R.id.iv_flag_icon) ;
        spyWordText = (TextView)findViewById(R.id.tv_spy_word) ;
        goodWordText = (TextView)findViewById(R.id.tv_good_word) ;
        spyVictoryIcon = (ImageView)findViewById(R.id.iv_vaf_spy) ;
        goodVictoryIcon = (ImageView)findViewById(R.id.iv_vaf_good) ;
        spyResultText = (TextView)findViewById(R.id.tv_vaf_spy) ;
        goodResultText = (TextView)findViewById(R.id.tv_vaf_good) ;
        spyContainer = (LinearLayout) findViewById(R.id.ll_spy_container) ;
        goodContainer = (LinearLayout) findViewById(R.id.ll_good_container) ;
        spyShareBg = findViewById(R.id.ll_spy_share_bg) ;
        shareContentView = findViewById(R.id.rl_spy_share_content_view) ;
        qrCodeView = (ImageView) findViewById(R.id.iv_qr_code) ;
        // Stores the screen-sized params on this view itself; captureBitmap reads them back as its
        // exact measure size, so changing them changes the bitmap size.
        setLayoutParams(new ViewGroup.LayoutParams(width, height));

    }

    /**
     * A null bean leaves the view unchanged. The two flags choose the state: isSpy true with
     * victory false calls showSpyFailure, and isSpy false with victory true calls showGoodVictory.
     * first fills the spy container and second the good container, and both lists must be non-null
     * because the fill methods iterate them directly.
     */
    public void setData(VoiceSAFBean bean) {
        if (bean != null) {
            setSpyWord(bean.spyWord);
            setGoodWord(bean.goodWord);
            if (bean.isSpy) {
                if (bean.victory) {
                    showSpyVictory();
                } else {
                    showSpyFailure();
                }
            } else {
                if (bean.victory) {
                    showGoodVictory();
                } else {
                    showGoodFailure();
                }
            }
            fillSpyPlayers(bean.first);
            fillGoodPlayers(bean.second);
        }
    }

    public void setSpyWord(CharSequence text) {
        spyWordText.setText(text) ;
    }

    public void setGoodWord(CharSequence text) {
        goodWordText.setText(text) ;
    }

    /**
     * The four show methods set the same views, so any of them fully replaces an earlier state. In
     * each one the spy-named icon and text carry the result of the side the method names, and the
     * good-named ones carry the other side's result, with victory colors on the winner. The
     * victory background follows when the named side won.
     */
    public void showSpyVictory() {
        flagIcon.setImageResource(R.mipmap.ico_voice_spy_victory);
        spyVictoryIcon.setImageResource(R.mipmap.ico_voice_victory) ;
        spyResultText.setText(MessageUtils.getString(R.string.str_voice_spy_victory)) ;
        spyResultText.setTextColor(context.getResources().getColor(R.color.color_voice_font_victory)) ;
        goodVictoryIcon.setImageResource(R.mipmap.ico_voice_failure);
        goodResultText.setText(MessageUtils.getString(R.string.str_voice_good_failure)) ;
        goodResultText.setTextColor(context.getResources().getColor(R.color.color_voice_font_failure)) ;
        applyVictoryBackground() ;
    }

    public void showSpyFailure() {
        flagIcon.setImageResource(R.mipmap.ico_voice_spy_failure);
        spyVictoryIcon.setImageResource(R.mipmap.ico_voice_failure) ;
        spyResultText.setText(MessageUtils.getString(R.string.str_voice_spy_failure)) ;
        spyResultText.setTextColor(context.getResources().getColor(R.color.color_voice_font_failure)) ;
        goodVictoryIcon.setImageResource(R.mipmap.ico_voice_victory);
        goodResultText.setText(MessageUtils.getString(R.string.str_voice_good_victory)) ;
        goodResultText.setTextColor(context.getResources().getColor(R.color.color_voice_font_victory)) ;
        applyFailureBackground() ;
    }

    public void showGoodVictory() {
        flagIcon.setImageResource(R.mipmap.ico_voice_good_victory);
        spyVictoryIcon.setImageResource(R.mipmap.ico_voice_victory) ;
        spyResultText.setText(MessageUtils.getString(R.string.str_voice_good_victory)) ;
        spyResultText.setTextColor(context.getResources().getColor(R.color.color_voice_font_victory)) ;
        goodVictoryIcon.setImageResource(R.mipmap.ico_voice_failure);
        goodResultText.setText(MessageUtils.getString(R.string.str_voice_spy_failure)) ;
        goodResultText.setTextColor(context.getResources().getColor(R.color.color_voice_font_failure)) ;
        applyVictoryBackground() ;
    }

    public void showGoodFailure() {
        flagIcon.setImageResource(R.mipmap.ico_voice_good_failure);
        spyVictoryIcon.setImageResource(R.mipmap.ico_voice_failure) ;
        spyResultText.setText(MessageUtils.getString(R.string.str_voice_good_failure)) ;
        spyResultText.setTextColor(context.getResources().getColor(R.color.color_voice_font_failure)) ;
        goodVictoryIcon.setImageResource(R.mipmap.ico_voice_victory);
        goodResultText.setText(MessageUtils.getString(R.string.str_voice_spy_victory)) ;
        goodResultText.setTextColor(context.getResources().getColor(R.color.color_voice_font_victory)) ;
        applyFailureBackground() ;
    }

    /**
     * Clears the container first, so repeated calls replace the rows rather than add to them. Each
     * user gets one inflated row, an empty list leaves the container empty, and a null list throws
     * when iterated.
     */
    public void fillSpyPlayers(List<VoiceSimpleUserBean> list) {
        spyContainer.removeAllViews();
        for (VoiceSimpleUserBean bean : list) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.layout_voice_head_simple, null);
            CircleImageView headView = (CircleImageView) itemView.findViewById(R.id.iv_head_member);
            TextView name = (TextView) itemView.findViewById(R.id.tv_name_member);
            TextView num = (TextView) itemView.findViewById(R.id.tv_head_tag);
            // Rows for which PositionHelper.isSelf returns true get a highlight border on the
            // avatar and a recolored number tag; other rows keep the layout's defaults.
            if (PositionHelper.isSelf(bean.userId)){
                headView.setBorderColor(0xFFFFFF00);
                TextView tv = (TextView) itemView.findViewById(R.id.tv_head_tag);
                tv.setBackgroundResource(R.drawable.bg_voice_vote_num_yellow);
                tv.setTextColor(Color.parseColor("#1f0064"));
            }
            spyContainer.addView(itemView);
            ImageLoader.load(context, bean.headUrl, headView, R.mipmap.default_head);
            name.setText(bean.userName);
            // String.valueOf turns the position into text, so setText never receives an int, which
            // TextView would read as a string resource id.
            num.setText(String.valueOf(bean.position));
        }
    }

    /**
     * Builds rows the same way as fillSpyPlayers but into the good container, so a change to one
     * row format belongs in both methods.
     */
    public void fillGoodPlayers(List<VoiceSimpleUserBean> list) {
        goodContainer.removeAllViews();
        for (VoiceSimpleUserBean bean : list) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.layout_voice_head_simple, null);
            CircleImageView headView = (CircleImageView) itemView.findViewById(R.id.iv_head_member);
            TextView name = (TextView) itemView.findViewById(R.id.tv_name_member);
            TextView num = (TextView) itemView.findViewById(R.id.tv_head_tag);
            if (PositionHelper.isSelf(bean.userId)){
                headView.setBorderColor(0xFFFFFF00);
                TextView tv = (TextView) itemView.findViewById(R.id.tv_head_tag);
                tv.setBackgroundResource(R.drawable.bg_voice_vote_num_yellow);
                tv.setTextColor(Color.parseColor("#1f0064"));
            }
            goodContainer.addView(itemView);
            ImageLoader.load(context, bean.headUrl, headView, R.mipmap.default_head);
            name.setText(bean.userName);
            num.setText(String.valueOf(bean.position));
        }
    }

    /**
     * Swaps the full background, the content panel background and the QR image as one set.
     * applyFailureBackground sets the same three views, so either call overwrites the other.
     */
    public void applyVictoryBackground() {
        spyShareBg.setBackgroundResource(R.mipmap.ic_voice_spy_share_bg_victory);
        shareContentView.setBackgroundResource(R.mipmap.ic_voice_spy_share_bg_victory_part);
        qrCodeView.setImageResource(R.mipmap.ic_voice_spy_share_qr_code_victory);
    }

    public void applyFailureBackground() {
        spyShareBg.setBackgroundResource(R.mipmap.ic_voice_spy_share_bg_failure);
        shareContentView.setBackgroundResource(R.mipmap.ic_voice_spy_share_bg_failure_part);
        qrCodeView.setImageResource(R.mipmap.ic_voice_spy_share_qr_code_failure);
    }

    /**
     * Measures with EXACTLY at the stored layout params and lays out at the origin, so the view
     * renders without being attached to a window. On a 1080 by 1920 screen this yields a 1080 by
     * 1920 ARGB_8888 bitmap of 1080 * 1920 * 4 = 8,294,400 bytes.
     */
    public Bitmap captureBitmap() {
        measure(MeasureSpec.makeMeasureSpec(getLayoutParams().width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getLayoutParams().height, MeasureSpec.EXACTLY));
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
        Bitmap b = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        draw(c);
        return b;
    }

}
