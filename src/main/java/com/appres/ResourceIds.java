package com.appres;

import com.R;

/**
 * Images bundled with the app, looked up by name through reflection
 * (GiftApkManifestManager.GetApkImageResource): the activity level badges "level_" + type.
 */
public final class ResourceIds {
    public static final int level_1 = R.drawable.drawable_werewolf_user_active_level_1;
    public static final int level_2 = R.drawable.drawable_werewolf_user_active_level_2;
    public static final int level_3 = R.drawable.drawable_werewolf_user_active_level_3;
    public static final int level_4 = R.drawable.drawable_werewolf_user_active_level_4;
    public static final int level_5 = R.drawable.drawable_werewolf_user_active_level_5;
    public static final int level_6 = R.drawable.drawable_werewolf_user_active_level_6;
}
