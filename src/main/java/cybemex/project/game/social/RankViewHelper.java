/*
 * Binds a user's activity rank to views: a level image chosen by the rank type, a title made from
 * the title text and star count, and a text colour and background chosen by the rank index. Every
 * bound view opens the rank instruction page in WebViewActivity when tapped, with the current
 * access token and shared parameters appended to the URL. Index bands of three, 1–3 up to 13–15,
 * map to styles 1 to 5, and every other index uses style 6.
 */
package cybemex.project.game.social;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.R;
import com.datasource.GlobalUserState;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.norvenex.transport.AppParams;
import com.norvenex.transport.ApiPaths;

import cybemex.project.common.exhibition.gift.GiftApkManifestManager;
import cybemex.project.common.model.UserInfoResult;
import cybemex.project.common.web.WebViewActivity;
import cybemex.project.game.util.WereWolfStringUtils;

/**
 * rank view 帮助类
 * 等级显示样式
 */
public class RankViewHelper {

    public static void bindLevelImage(UserInfoResult.UserActiveInfo userActiveInfo, ImageView imageView) {
        try {
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // Looks up an image resource named "level_" plus the rank type; -1 means no match, in
            // which case the view keeps whatever image it had.
            int resource = GiftApkManifestManager.GetApkImageResource("level_" + userActiveInfo.type);
            if (resource != -1) {
                imageView.setImageResource(resource);
            }
            // The URL, including the token, is built when the view is tapped, not when it is
            // bound.
            imageView.setOnClickListener((View view) -> {
                WebViewActivity.startWithUrl(imageView.getContext(),
                        ApiPaths.getBaseUrl() + "/rank_instruction?access_token=" +
                                GlobalUserState.getGlobalState().getToken() + AppParams.buildParamSuffix());
            });

        } catch (Exception e) {
            // Any failure, such as a null info object, is caught and printed, leaving the view
            // partly bound.
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Appends the level string resource, filled with the star count, to the title; for title "T"
     * and star 3 the result is "T" followed by that string with "3" inserted. A null title becomes
     * the text "null".
     */
    public static String formatTitle(UserInfoResult.UserActiveInfo userActiveInfo) {
        String title = userActiveInfo.title;
        int level = userActiveInfo.star;
        return title + WereWolfStringUtils.getFormattedString(R.string.werewolf_user_active_level, Integer.toString(level));
    }

    /**
     * Unlike the other binders this one has no try block, so a null info object or view throws to
     * the caller.
     */
    public static void bindTitle(UserInfoResult.UserActiveInfo userActiveInfo, TextView textView) {
        textView.setTextColor(getLevelColor(userActiveInfo, textView));
        textView.setText(formatTitle(userActiveInfo));
        textView.setOnClickListener((View view) -> {
            WebViewActivity.startWithUrl(textView.getContext(),
                    ApiPaths.getBaseUrl() + "/rank_instruction?access_token=" +
                            GlobalUserState.getGlobalState().getToken() + AppParams.buildParamSuffix());

        });
    }

    /**
     * Maps the rank index to a text colour: 1–3 colour 1, 4–6 colour 2, 7–9 colour 3, 10–12 colour
     * 4, 13–15 colour 5; for example index 8 gives colour 3, while 0, negatives or anything above
     * 15 give colour 6.
     */
    public static int getLevelColor(UserInfoResult.UserActiveInfo userActiveInfo, TextView textView) {
        int level = userActiveInfo.index;
        int color = textView.getContext().getResources().getColor(R.color.werewolf_user_active_level_1_text);
        if (level >= 1 && level <= 3) {
            return textView.getContext().getResources()
                    .getColor(R.color.werewolf_user_active_level_1_text);
        } else if (level > 3 && level <= 6) {
            return textView.getContext().getResources()
                    .getColor(R.color.werewolf_user_active_level_2_text);
        } else if (level > 6 && level <= 9) {
            return textView.getContext().getResources()
                    .getColor(R.color.werewolf_user_active_level_3_text);
        } else if (level > 9 && level <= 12) {
            return textView.getContext().getResources()
                    .getColor(R.color.werewolf_user_active_level_4_text);
        } else if (level > 12 && level <= 15) {
            return textView.getContext().getResources()
                    .getColor(R.color.werewolf_user_active_level_5_text);
        } else {
            return textView.getContext().getResources()
                    .getColor(R.color.werewolf_user_active_level_6_text);
        }
    }

    public static void bindLevelView(UserInfoResult.UserActiveInfo userActiveInfo, TextView levelView) {
        try {
            int level = userActiveInfo.index;
            String title = userActiveInfo.title;
            int star = userActiveInfo.star;
            levelView.setText(formatTitle(userActiveInfo));
            // Uses the same bands as getLevelColor, here setting both the background drawable and
            // the text colour for the band.
            if (level >= 1 && level <= 3) {
                //显示最低等级的view
                levelView.setBackgroundResource(R.drawable.drawable_werewolf_user_active_level_1);
                levelView.setTextColor(levelView.getContext().getResources()
                        .getColor(R.color.werewolf_user_active_level_1_text));
            } else if (level > 3 && level <= 6) {
                //显示第2等级的view
                levelView.setBackgroundResource(R.drawable.drawable_werewolf_user_active_level_2);
                levelView.setTextColor(levelView.getContext().getResources()
                        .getColor(R.color.werewolf_user_active_level_2_text));
            } else if (level > 6 && level <= 9) {
                levelView.setTextColor(levelView.getContext().getResources()
                        .getColor(R.color.werewolf_user_active_level_3_text));
                //显示第3等级的view
                levelView.setBackgroundResource(R.drawable.drawable_werewolf_user_active_level_3);
            } else if (level > 9 && level <= 12) {
                //显示第4等级的view
                levelView.setBackgroundResource(R.drawable.drawable_werewolf_user_active_level_4);
                //字体颜色
                levelView.setTextColor(levelView.getContext().getResources()
                        .getColor(R.color.werewolf_user_active_level_4_text));
            } else if (level > 12 && level <= 15) {
                //显示第5等级的view
                levelView.setBackgroundResource(R.drawable.drawable_werewolf_user_active_level_5);
                //字体颜色
                levelView.setTextColor(levelView.getContext().getResources()
                        .getColor(R.color.werewolf_user_active_level_5_text));
            } else {
                //显示第6等级的view
                levelView.setBackgroundResource(R.drawable.drawable_werewolf_user_active_level_6);
                //字体颜色
                levelView.setTextColor(levelView.getContext().getResources()
                        .getColor(R.color.werewolf_user_active_level_6_text));
            }
            levelView.setOnClickListener((View view) -> {
                WebViewActivity.startWithUrl(levelView.getContext(),
                        ApiPaths.getBaseUrl() + "/rank_instruction?access_token=" +
                                GlobalUserState.getGlobalState().getToken() + AppParams.buildParamSuffix());

            });
        } catch (Exception e) {
            // Exceptions, for example from a null info object, are caught and printed, so the view
            // may be left with only some properties set.
            ThrowableExtension.printStackTrace(e);
        }
    }
}
