// Stand-in for the Umeng share SDK (com.umeng.socialize). ShareAction reports each share's result
// to its listener at once, so there is no platform answer left to collect from an activity result.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {

    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
