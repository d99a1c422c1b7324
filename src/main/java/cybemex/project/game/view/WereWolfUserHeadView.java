/*
 * Adds a sex badge and a default avatar to UserHeadView. A non-empty URL is loaded into the
 * inherited circular head image, with the default head drawable passed to the loader. An empty URL
 * shows the default head directly. setUserSex maps a code to a hidden, male or female badge.
 * mHeadUrl, mHeadImage and mSexImage are inherited fields.
 */
package cybemex.project.game.view;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.R;
import com.garteria.ImageLoadUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import cybemex.project.common.view.UserHeadView;

public class WereWolfUserHeadView extends UserHeadView {

    public static final int SEX_UNKNOWN = -1;
    private static final int SEX_MALE = 1;
    private static final int DEFAULT_HEAD = R.drawable.default_head;

    public WereWolfUserHeadView(@NonNull Context context) {
        this(context, null);
    }

    public WereWolfUserHeadView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WereWolfUserHeadView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setUserHeadImageUrl(String headUrl) {
        // A null or empty URL shows the default drawable but leaves mHeadUrl unchanged, so
        // getHeadUrl can still return the previous non-empty URL.
        if (TextUtils.isEmpty(headUrl)) {
            setUserHeadImageResource(DEFAULT_HEAD);
        } else {
            // The URL is stored before loading starts, so getHeadUrl reports the requested image
            // even while it is still loading.
            this.mHeadUrl = headUrl;
            ImageLoadUtils.loadImage(getContext(), headUrl, mHeadImage, R.drawable.default_head);
        }
    }

    @Override
    public String getHeadUrl() {
        return mHeadUrl;
    }

    @Override
    public CircleImageView getRealHeadImage() {
        return mHeadImage;
    }

    @Override
    public void setUserHeadImageResource(int resId) {
        mHeadImage.setImageResource(resId);
    }

    /**
     * @param sex -1 : unknown  1 : male  otherwise : female
     */
    @Override
    public void setUserSex(int sex) {
        // -1 hides the badge and 1 shows the male icon. Any other value, such as 0 or 2, reaches
        // default and shows the female icon. Each braced case ends with break, so no case falls
        // through.
        switch (sex) {
            case SEX_UNKNOWN: {
                mSexImage.setVisibility(GONE);
            }
            break;
            case SEX_MALE: {
                mSexImage.setVisibility(VISIBLE);
                mSexImage.setImageResource(R.drawable.ico_werewolf_male);
            }
            break;
            default:
                mSexImage.setVisibility(VISIBLE);
                mSexImage.setImageResource(R.drawable.ico_werewolf_female);
        }
    }
}
