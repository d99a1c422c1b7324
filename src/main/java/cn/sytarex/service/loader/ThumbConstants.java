/*
 * Shared command codes and intent extra keys for thumbnail requests. The codes are consecutive
 * ints starting at 0, and the extra keys share one prefix.
 */
package cn.sytarex.service.loader;

public interface ThumbConstants {

    public static final int CMD_GET = 0;

    public static final int CMD_PUT = 1;

    public static final int CMD_DELETE = 2;

    public static final int CMD_CLEAR = 3;

    public static final int CMD_SYNC = 4;

    public static final String EXTRA_REMOTE = "IThumbService.REMOTE";

    public static final String EXTRA_SHA1 = "IThumbService.SHA1";

    public static final String EXTRA_ORIG = "IThumbService.ORIG";

    public static final String EXTRA_BUNDLE = "IThumbService.BUNDLE";

    public static final String EXTRA_WIDTH = "IThumbService.WIDTH";

    public static final String EXTRA_HEIGHT = "IThumbService.HEIGHT";
}
