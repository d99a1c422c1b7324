package cybemex.thirdparty.leancloud.chatkit.utils;

public class LCIMConstants {
    public static final String LCIM_LOG_TAG = "LCIM";

    // Extras of LCIMImageActivity: a local file path, else an image URL.
    public static final String IMAGE_LOCAL_PATH = "IMAGE_LOCAL_PATH";
    public static final String IMAGE_URL = "IMAGE_URL";
}
