/*
 * Shows the end-of-round result dialog for a voice spy game, with its win or loss header, both
 * secret words, the players of each side, a one-time rating of the topic and share buttons. Once
 * the views are found, setData fills them from a VoiceSAFBean: one of four result methods sets the
 * icons, labels and closing message, and the two row methods inflate one head view per player. The
 * bean is kept in a field so that a later share click can render it as an image through
 * ShareToolKit. FeatureFlags chooses between two share wirings: one sends a ShareBuilder made from
 * the room id and password, the other checks each target app is installed, and asks for storage
 * permission for two of them, before sharing. Dismissing the dialog also runs destroy, which
 * empties both player rows and stops the rating animations.
 */
package cybemex.project.voice.dialog;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sytarex.support.ShareChannels;

import com.garteria.ImageLoader;
import com.garteria.Logger;
import com.garteria.ThreadUtils;
import com.garteria.ToastUtils;
import com.garteria.view.ScreenUtils;
import com.R;
import com.common.lifecycle.Destroyable;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.umeng.socialize.bean.SHARE_MEDIA;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import cybemex.project.FeatureFlags;
import cybemex.project.common.PersonalDataHolder;
import cybemex.project.common.utils.MessageUtils;
import cybemex.project.common.utils.ShareMedia;
import cybemex.project.common.utils.ShareTools;
import cybemex.project.voice.api.VoiceSocketHelper;
import cybemex.project.voice.config.VoiceRoomConfig;
import cybemex.project.voice.model.VoiceSAFBean;
import cybemex.project.voice.model.VoiceSimpleUserBean;
import cybemex.project.voice.share.ShareBuilder;
import cybemex.project.voice.share.ShareToolKit;
import cybemex.project.voice.share.ShareType;
import cybemex.project.voice.utils.PositionHelper;

import rx.android.schedulers.AndroidSchedulers;

public class VoiceVictoryOrFailureDialog extends BasicFormatDialog implements Destroyable {

    //Widgets

    private ImageView ivIcon;
    private TextView tvWordSpy;
    private TextView tvWordGood;

    private View btnGoodTopic;
    private View btnBadTopic;

    private ImageView ivVafFirst;
    private ImageView ivVafSecond;
    private TextView tvVafFirst;
    private TextView tvVafSecond;

    private TextView tvRevenge;

    private View ivShareToWechat;
    private View ivShareToMoments;
    private View ivShareToQQ;
    private View ivShareToLine;
    private View ivShareToFaceBook;

    private View btnConfirm;
    private LinearLayout llFirstContainer;
    private LinearLayout llSecondContainer;

    //comment-widget
    private View llCommentContainer;
    private ImageView ivGoodComment;
    private ImageView ivBadComment;
    //rx-permission
    private RxPermissions permissions;
    /**
     * The last non-null bean given to setData; doShare sends it to the share image, so it stays
     * null if a share happens before setData.
     */
    private VoiceSAFBean bean;

    public VoiceVictoryOrFailureDialog(@NonNull Context context) {
        this(context, R.style.DarkDialog);
    }

    public VoiceVictoryOrFailureDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void initView() {
        // Every later lookup, and every setter in this class, needs this layout to be set first;
        // calling setData or initListener before initView would throw on the null views.
        setContentView(R.layout.layout_dialog_voice_victory_or_failure);
        ivIcon = (ImageView) findViewById(R.id.iv_flag_icon);
        tvWordSpy = (TextView) findViewById(R.id.tv_spy_word);
        tvWordGood = (TextView) findViewById(R.id.tv_good_word);
        btnGoodTopic = findViewById(R.id.btn_good_topic);
        btnBadTopic = findViewById(R.id.btn_bad_topic);

        ivVafFirst = (ImageView) findViewById(R.id.iv_vaf_spy);
        ivVafSecond = (ImageView) findViewById(R.id.iv_vaf_good);
        tvVafFirst = (TextView) findViewById(R.id.tv_vaf_spy);
        tvVafSecond = (TextView) findViewById(R.id.tv_vaf_good);

        tvRevenge = (TextView) findViewById(R.id.tv_revenge);

        ivShareToWechat = findViewById(R.id.iv_share_wechat);
        ivShareToMoments = findViewById(R.id.iv_share_moments);
        ivShareToQQ = findViewById(R.id.iv_share_qq);
        ivShareToLine = findViewById(R.id.iv_share_line);
        ivShareToFaceBook = findViewById(R.id.iv_share_fb);

        btnConfirm = findViewById(R.id.btn_confirm);
        llFirstContainer = (LinearLayout) findViewById(R.id.ll_spy_container);
        llSecondContainer = (LinearLayout) findViewById(R.id.ll_good_container);

        llCommentContainer = findViewById(R.id.ll_comment_container);
        ivGoodComment = (ImageView) findViewById(R.id.iv_good_comment);
        ivBadComment = (ImageView) findViewById(R.id.iv_bad_comment);
    }

    @Override
    public void initWindow() {
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // The width is the short side and the height the long side, so the window keeps a portrait
        // shape in either orientation; on a 1080 by 1920 screen it is 1080 wide and 1920 tall.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = ScreenUtils.getShortSide();
        params.height = ScreenUtils.getLongSide();
        getWindow().setAttributes(params);
    }

    @Override
    public void initListener() {
        initShare();
        // This dismiss handler is replaced if setOnConfirmClickedListener is later called with a
        // non-null listener.
        btnConfirm.setOnClickListener((view) -> {
            dismiss();
        });
        btnGoodTopic.setOnClickListener((view) -> {
            // The vote is sent first, then both buttons are disabled, so each dialog instance
            // sends at most one rating; nothing in this class enables them again.
            goodTopic();
            disableComment();
            tipAlreadyComment(true);
        });
        btnBadTopic.setOnClickListener((view) -> {
            badTopic();
            disableComment();
            tipAlreadyComment(false);
        });
    }

    /**
     * Shows the comment container and only the icon for the chosen rating, runs the shared
     * animation on it, and hides the container and both icons when that animation ends; the
     * success toast appears at once, not after the animation.
     */
    private void tipAlreadyComment(boolean isGood) {
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.anim_voice_topic_comment);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                llCommentContainer.setVisibility(View.INVISIBLE);
                ivGoodComment.setVisibility(View.INVISIBLE);
                ivBadComment.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        llCommentContainer.setVisibility(View.VISIBLE);
        if (isGood) {
            ivGoodComment.setVisibility(View.VISIBLE);
            ivGoodComment.startAnimation(animation);
        } else {
            ivBadComment.setVisibility(View.VISIBLE);
            ivBadComment.startAnimation(animation);
        }
        ToastUtils.showLong(MessageUtils.getString(R.string.str_voice_comment_success));
    }

    private void disableComment() {
        btnGoodTopic.setEnabled(false);
        btnBadTopic.setEnabled(false);
    }

    private void goodTopic() {
        VoiceSocketHelper.sendTopicComment(true);
    }

    private void badTopic() {
        VoiceSocketHelper.sendTopicComment(false);
    }

    public void setSpyWord(CharSequence word) {
        tvWordSpy.setText(word);
    }

    public void setGoodWord(CharSequence word) {
        tvWordGood.setText(word);
    }

    private void changeMessage(CharSequence message) {
        tvRevenge.setText(message);
    }

    private void initShare() {
        if (FeatureFlags.isChinaVersion()) {
            initShareCn();
        } else {
            initShareNation();
        }
    }

    private void initShareNation() {
        // Built once when the listeners are set, so every share click uses the user name, room id
        // and password read at that moment, even if the room config changes later.
        ShareBuilder builder = new ShareBuilder(ShareType.FROM_TYPE_VOICE, PersonalDataHolder.getInstance().getUserName(), VoiceRoomConfig.getRoomId(), VoiceRoomConfig.getPsw());
        ivShareToWechat.setOnClickListener((v) -> {
            // The cast assumes the dialog was created with an Activity context; any other context
            // throws ClassCastException on click.
            ShareToolKit.build(builder).shareToWeChat((Activity) mContext);
        });
        ivShareToMoments.setOnClickListener((v) -> {
            ShareToolKit.build(builder).shareToMoments((Activity) mContext);
        });
        ivShareToQQ.setOnClickListener((v) -> {
            ShareToolKit.build(builder).shareToQQ((Activity) mContext);
        });
        ivShareToLine.setOnClickListener((v) -> {
            ShareToolKit.build(builder).shareToLine((Activity) mContext);
        });
        ivShareToFaceBook.setOnClickListener((v) -> {
            ShareToolKit.build(builder).shareToFaceBook((Activity) mContext);
        });
    }

    /**
     * Sets listeners on all five buttons, but hides the Line and Facebook ones, so only the
     * WeChat, Moments and QQ buttons can be tapped in this mode.
     */
    private void initShareCn() {
        ivShareToWechat.setOnClickListener((v) -> {
            shareToWechat();
        });
        ivShareToMoments.setOnClickListener((v) -> {
            shareToMoments();
        });
        ivShareToQQ.setOnClickListener((v) -> {
            shareToQQ();
        });
        ivShareToLine.setOnClickListener((v) -> {
            shareToLine();
        });
        ivShareToFaceBook.setOnClickListener((v) -> {
            shareToFaceBook();
        });
        ivShareToFaceBook.setVisibility(View.GONE);
        ivShareToLine.setVisibility(View.GONE);
    }

    private void shareToWechat() {
        // The media type is recorded in ShareMedia before the install check, so it changes even
        // when the share then fails with the error toast.
        ShareMedia.getShareMedia().setShareMediaType(SHARE_MEDIA.WEIXIN);
        if (ShareChannels.isShareTargetInstalled(mContext, "share_through_weixin")) {
            // doShare is posted to the main thread rather than called inline.
            ThreadUtils.executeRxOnMain(() -> doShare(SHARE_MEDIA.WEIXIN));
        } else {
            ToastUtils.showLong(R.string.share_error);
        }
    }

    private void shareToMoments() {
        // Same flow as shareToWechat, with the same install key but the WEIXIN_CIRCLE target, so
        // Moments shares need the same app installed.
        ShareMedia.getShareMedia().setShareMediaType(SHARE_MEDIA.WEIXIN_CIRCLE);
        if (ShareChannels.isShareTargetInstalled(mContext, "share_through_weixin")) {
            ThreadUtils.executeRxOnMain(() -> doShare(SHARE_MEDIA.WEIXIN_CIRCLE));
        } else {
            ToastUtils.showLong(R.string.share_error);
        }
    }

    private void shareToQQ() {
        ShareMedia.getShareMedia().setShareMediaType(SHARE_MEDIA.QQ);
        if (ShareChannels.isShareTargetInstalled(mContext, "share_through_qq")) {
            if (permissions != null) {
                // Asks for storage permission before sharing; both subscribe and observe use the
                // main thread, so the result lambda can touch views and call doShare directly.
                permissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((aBoolean) -> {
                            if (aBoolean) {
                                doShare(SHARE_MEDIA.QQ);
                                // Reports success right after doShare returns, using a report key
                                // that differs from the SHARE_MEDIA.QQ target passed to doShare.
                                ShareTools.shareSuccessReported("share_to_weixin_qq");
                            } else {
                                ToastUtils.showLong(R.string.permission_read_store_error);
                            }
                        });
            }
        } else {
            ToastUtils.showLong(R.string.share_error);
        }
    }

    private void shareToFaceBook() {
        ShareMedia.getShareMedia().setShareMediaType(SHARE_MEDIA.FACEBOOK);
        if (ShareChannels.isShareTargetInstalled(mContext, "share_through_facebook")) {
            ThreadUtils.executeRxOnMain(() -> doShare(SHARE_MEDIA.FACEBOOK));
        } else {
            ToastUtils.showLong(R.string.share_error);
        }
    }

    private void shareToLine() {
        ShareMedia.getShareMedia().setShareMediaType(SHARE_MEDIA.LINE);
        if (ShareChannels.isShareTargetInstalled(mContext, "share_through_line")) {
            if (permissions != null) {
                // Same permission flow as shareToQQ, but here a granted result posts doShare to
                // the main thread again and reports no success.
                permissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((aBoolean) -> {
                            if (aBoolean) {
                                ThreadUtils.executeRxOnMain(() -> doShare(SHARE_MEDIA.LINE));
                            } else {
                                ToastUtils.showLong(R.string.permission_read_store_error);
                            }
                        });
            }
        } else {
            ToastUtils.showLong(R.string.share_error);
        }
    }

    /**
     * The share image is built from the stored bean for the given target; without an Activity
     * context it only logs and nothing is shared.
     */
    private void doShare(SHARE_MEDIA target) {
        if (mContext instanceof Activity) {
            ShareToolKit.create().shareSpyGameOverImage((Activity) mContext, bean, target);
        } else {
            Logger.debug("VoiceVictoryOrFailureDialog", "share need a Activity not a Context!!!");
        }
    }

    @Override
    public void initEvent() {

    }

    @Override
    public void initData() {
        // RxPermissions needs an Activity; with any other context the field stays null and the
        // storage error toast shows at once, before any share is attempted.
        if (mContext instanceof Activity) {
            permissions = new RxPermissions((Activity) mContext);
        } else {
            ToastUtils.showLong(R.string.permission_read_store_error);
        }
    }

    /**
     * A null bean is ignored and leaves the views unchanged. Example: isSpy true and victory false
     * runs spyFailure, so the first slot reads spy failure in the failure color, the second reads
     * good victory, and the closing message is the revenge string. The bean's first and second
     * lists must not be null, because the row methods loop over them.
     */
    public void setData(VoiceSAFBean bean) {
        if (bean != null) {
            this.bean = bean;
            setSpyWord(bean.spyWord);
            setGoodWord(bean.goodWord);
            if (bean.isSpy) {
                if (bean.victory) {
                    spyVictory();
                } else {
                    spyFailure();
                }
            } else {
                if (bean.victory) {
                    goodVictory();
                } else {
                    goodFailure();
                }
            }
            addToFirstRow(bean.first);
            addToSecondRow(bean.second);
        }
    }

    @Override
    public void destroy() {
        // Clears the rows filled by setData, so if the dialog is shown again its rows stay empty
        // until setData runs again.
        llFirstContainer.removeAllViews();
        llSecondContainer.removeAllViews();
        ivGoodComment.clearAnimation();
        ivBadComment.clearAnimation();
    }

    @Override
    protected void release() {
        //nothing
    }

    /**
     * The first slot always shows the side named by isSpy and the second slot shows the other
     * side; a win uses the show message and a loss uses the revenge message.
     */
    public void spyVictory() {
        //change game result
        ivIcon.setImageResource(R.drawable.ico_voice_spy_victory);
        //change role statement
        ivVafFirst.setImageResource(R.drawable.ico_voice_victory);
        tvVafFirst.setText(MessageUtils.getString(R.string.str_voice_spy_victory));
        tvVafFirst.setTextColor(mContext.getResources().getColor(R.color.color_voice_font_victory));
        ivVafSecond.setImageResource(R.drawable.ico_voice_failure);
        tvVafSecond.setText(MessageUtils.getString(R.string.str_voice_good_failure));
        tvVafSecond.setTextColor(mContext.getResources().getColor(R.color.color_voice_font_failure));
        //change dialog-message
        changeMessage(MessageUtils.getString(R.string.str_voice_show));
    }

    /**
     * The mirror of spyVictory, with the first and second icons, labels and colors swapped, and
     * the revenge message instead of the show message.
     */
    public void spyFailure() {
        //change game result
        ivIcon.setImageResource(R.drawable.ico_voice_spy_failure);
        //change role statement
        ivVafFirst.setImageResource(R.drawable.ico_voice_failure);
        tvVafFirst.setText(MessageUtils.getString(R.string.str_voice_spy_failure));
        tvVafFirst.setTextColor(mContext.getResources().getColor(R.color.color_voice_font_failure));
        ivVafSecond.setImageResource(R.drawable.ico_voice_victory);
        tvVafSecond.setText(MessageUtils.getString(R.string.str_voice_good_victory));
        tvVafSecond.setTextColor(mContext.getResources().getColor(R.color.color_voice_font_victory));
        //change dialog-message
        changeMessage(MessageUtils.getString(R.string.str_voice_revenge));
    }

    /**
     * Same layout as spyVictory, except that the good side fills the first slot and the spy side
     * the second.
     */
    public void goodVictory() {
        //change game result
        ivIcon.setImageResource(R.drawable.ico_voice_good_victory);
        //change role statement
        ivVafFirst.setImageResource(R.drawable.ico_voice_victory);
        tvVafFirst.setText(MessageUtils.getString(R.string.str_voice_good_victory));
        tvVafFirst.setTextColor(mContext.getResources().getColor(R.color.color_voice_font_victory));
        ivVafSecond.setImageResource(R.drawable.ico_voice_failure);
        tvVafSecond.setText(MessageUtils.getString(R.string.str_voice_spy_failure));
        tvVafSecond.setTextColor(mContext.getResources().getColor(R.color.color_voice_font_failure));
        //change dialog-message
        changeMessage(MessageUtils.getString(R.string.str_voice_show));
    }

    /**
     * The mirror of goodVictory: the good side shows the failure icon and color, the spy side
     * shows the victory ones, and the message is revenge.
     */
    public void goodFailure() {
        //change game result
        ivIcon.setImageResource(R.drawable.ico_voice_good_failure);
        //change role statement
        ivVafFirst.setImageResource(R.drawable.ico_voice_failure);
        tvVafFirst.setText(MessageUtils.getString(R.string.str_voice_good_failure));
        tvVafFirst.setTextColor(mContext.getResources().getColor(R.color.color_voice_font_failure));
        ivVafSecond.setImageResource(R.drawable.ico_voice_victory);
        tvVafSecond.setText(MessageUtils.getString(R.string.str_voice_spy_victory));
        tvVafSecond.setTextColor(mContext.getResources().getColor(R.color.color_voice_font_victory));
        //change dialog-message
        changeMessage(MessageUtils.getString(R.string.str_voice_revenge));
    }

    /**
     * Add first seat member head.
     *
     * @param beans The first group.
     */
    public void addToFirstRow(List<VoiceSimpleUserBean> beans) {
        // The old heads are removed first, so calling this again replaces the row instead of
        // appending to it; an empty list leaves the row empty.
        llFirstContainer.removeAllViews();
        for (VoiceSimpleUserBean simpleUserBean : beans) {
            // Inflated with a null parent, so the LinearLayout sizes each head view when it is
            // added below.
            View root = LayoutInflater.from(mContext).inflate(R.layout.layout_voice_head_simple, null);
            CircleImageView civHeadMember = (CircleImageView) root.findViewById(R.id.iv_head_member);
            TextView tvNameMember = (TextView) root.findViewById(R.id.tv_name_member);
            TextView tvHeadTag = (TextView) root.findViewById(R.id.tv_head_tag);
            // Only the local user's head gets the yellow border and the yellow tag background with
            // dark text; every other head keeps the layout's defaults.
            if (PositionHelper.isSelf(simpleUserBean.userId)) {
                //change border color to yellow
                civHeadMember.setBorderColor(Color.YELLOW);
                //change tag to voice_vote_num_yellow
                TextView tvHeadTagSelf = (TextView) root.findViewById(R.id.tv_head_tag);
                tvHeadTagSelf.setBackgroundResource(R.drawable.bg_voice_vote_num_yellow);
                tvHeadTagSelf.setTextColor(Color.parseColor("#1f0064"));
            }
            // The view is added before the avatar, name and seat number are filled, and the
            // default head drawable is passed to ImageLoader for the avatar.
            llFirstContainer.addView(root);

            ImageLoader.load(mContext, simpleUserBean.headUrl, civHeadMember, R.drawable.default_head);
            tvNameMember.setText(simpleUserBean.userName);
            // The seat position is an int, so it is turned into a string; passing the int itself
            // would make setText look it up as a string resource id.
            tvHeadTag.setText(String.valueOf(simpleUserBean.position));
        }
    }

    /**
     * Add second seat member head.
     *
     * @param beans The second seat group.
     */
    public void addToSecondRow(List<VoiceSimpleUserBean> beans) {
        // Same steps as addToFirstRow, applied to the second container.
        llSecondContainer.removeAllViews();
        for (VoiceSimpleUserBean simpleUserBean : beans) {
            View root = LayoutInflater.from(mContext).inflate(R.layout.layout_voice_head_simple, null);
            CircleImageView civHeadMember = (CircleImageView) root.findViewById(R.id.iv_head_member);
            TextView tvNameMember = (TextView) root.findViewById(R.id.tv_name_member);
            TextView tvHeadTag = (TextView) root.findViewById(R.id.tv_head_tag);
            if (PositionHelper.isSelf(simpleUserBean.userId)) {
                //修改边框颜色
                civHeadMember.setBorderColor(Color.YELLOW);
                //修改标签背景和文字颜色
                TextView tvHeadTagSelf = (TextView) root.findViewById(R.id.tv_head_tag);
                tvHeadTagSelf.setBackgroundResource(R.drawable.bg_voice_vote_num_yellow);
                tvHeadTagSelf.setTextColor(Color.parseColor("#1f0064"));
            }
            llSecondContainer.addView(root);

            ImageLoader.load(mContext, simpleUserBean.headUrl, civHeadMember, R.drawable.default_head);
            tvNameMember.setText(simpleUserBean.userName);
            tvHeadTag.setText(String.valueOf(simpleUserBean.position));
        }
    }

    /**
     * A non-null listener replaces the click handler set in initListener, so confirm then no
     * longer dismisses the dialog unless the listener does; a null listener keeps the dismiss
     * handler.
     */
    public void setOnConfirmClickedListener(OnConfirmClickedListener listener) {
        if (listener != null) {
            btnConfirm.setOnClickListener((v) -> {
                listener.onConfirmClick(v);
            });
        }
    }

    public interface OnConfirmClickedListener {
        void onConfirmClick(View v);
    }

    @Override
    public void dismiss() {
        // destroy runs after the dialog is dismissed, so both rows are emptied and the rating
        // animations cleared on every dismiss, including the confirm click.
        super.dismiss();
        destroy();
    }
}
