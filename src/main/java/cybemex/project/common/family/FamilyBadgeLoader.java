package cybemex.project.common.family;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.garteria.ImageLoader;
import com.garteria.ToastUtils;

import java.io.File;

import cybemex.project.common.family.model.FamilyInfo;
import cybemex.project.common.family.model.FamilyInfoApiResult;

/**
 * Shows a family's level and level badge, and checks what the owner types into the family
 * settings (name up to 12 characters, short name up to 4, description up to 100, a readable image).
 */
public class FamilyBadgeLoader {

    private static final int MAX_NAME = 12;
    private static final int MAX_SHORT_NAME = 4;
    private static final int MAX_DESC = 100;

    /** Shows the family's badge in view, or hides view when the family has none. */
    public static void load(Context context, FamilyInfo info, ImageView view) {
        if (view == null) {
            return;
        }
        if (info == null || TextUtils.isEmpty(info.badge)) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            ImageLoader.load(context, info.badge, view);
        }
    }

    public static void loadBadge(Context context, FamilyInfo info, ImageView view) {
        load(context, info, view);
    }

    public static void showLevel(FamilyInfo info, Button button) {
        if (info == null || info.level <= 0) {
            button.setVisibility(View.GONE);
        } else {
            button.setText("Lv." + info.level);
            button.setVisibility(View.VISIBLE);
        }
    }

    public static void showLevelIcon(Context context, FamilyInfoApiResult result, ImageView view) {
        load(context, result == null ? null : result.group, view);
    }

    public static boolean isValidName(String name) {
        return check(name, MAX_NAME, "家族名称不能为空", "家族名称最多" + MAX_NAME + "个字");
    }

    public static boolean isValidShortName(String name) {
        return check(name, MAX_SHORT_NAME, "家族简称不能为空", "家族简称最多" + MAX_SHORT_NAME + "个字");
    }

    public static boolean isValidDesc(String desc) {
        return check(desc, MAX_DESC, "家族介绍不能为空", "家族介绍最多" + MAX_DESC + "个字");
    }

    /** A picked image: a path (or file:// url) of a file that exists. */
    public static boolean isValidImagePath(String path) {
        if (TextUtils.isEmpty(path)) {
            ToastUtils.showShort("请选择图片");
            return false;
        }
        File file = new File(path.replace("file://", ""));
        if (!file.exists()) {
            ToastUtils.showShort("图片不存在");
            return false;
        }
        return true;
    }

    private static boolean check(String text, int max, String emptyMessage, String longMessage) {
        if (TextUtils.isEmpty(text == null ? null : text.trim())) {
            ToastUtils.showShort(emptyMessage);
            return false;
        }
        if (text.length() > max) {
            ToastUtils.showShort(longMessage);
            return false;
        }
        return true;
    }
}
