package cybemex.thirdparty.leancloud.chatkit.utils;

import android.content.Context;

import java.io.File;

/**
 * Where the chat keeps the files it makes: photos taken and voices recorded for a message.
 */
public class LCIMPathUtils {

    private static File getDir(Context context, String name) {
        File base = context.getExternalCacheDir();
        if (base == null) {
            base = context.getCacheDir();
        }
        File dir = new File(base, name);
        dir.mkdirs();
        return dir;
    }

    /** A new file name for a photo, from the current time. */
    public static String getPicturePathByCurrentTime(Context context) {
        return new File(getDir(context, "lcim_pictures"), System.currentTimeMillis() + ".jpg").getAbsolutePath();
    }

    /** A new file name for a voice recording, from the current time. */
    public static String getRecordPathByCurrentTime(Context context) {
        return new File(getDir(context, "lcim_records"), System.currentTimeMillis() + ".amr").getAbsolutePath();
    }
}
