package cybemex.project.common.exhibition.gift.model;

import com.garteria.view.ScreenUtils;

import java.util.List;

/**
 * The animation a gift of the catalogue plays (GiftManifestItem.animate): its type
 * ("OnePointAnim", "TwoPointAnim" or "ThreePointAnim"), the points the gift stops at, the paths
 * between them, and the frame shown before the first frame animation is loaded.
 */
public class CustomGiftAnim {

    /** Size of a gift view when the caller gives none (width and height -1). */
    public static final int DEFAULT_WIDTH = ScreenUtils.dpToPx(70);
    public static final int DEFAULT_HEIGHT = ScreenUtils.dpToPx(70);
    /** Size of the praise heart when the caller gives none. */
    public static final int DEFAULT_PRIASE_WIDTH = ScreenUtils.dpToPx(30);
    public static final int DEFAULT_PRIASE_HEIGHT = ScreenUtils.dpToPx(30);

    public String type;
    public List<CustomGiftAnimPoint> point;
    public List<CustomGiftAnimPath> path;
    public CustomAnimFrame defaultAndroidFrame;

    /**
     * A place the gift stops at: a location name (GiftAnimConstants), offsets applied to the start
     * and end points, the scale there, and the frame animation held there.
     */
    public static class CustomGiftAnimPoint {
        public String location;
        public int startOffSetX;
        public int startOffSetY;
        public int endOffSetX;
        public int endOffSetY;
        public float scale = 1.0f;
        public CustomAnim anim;
    }

    /**
     * A move between two locations: its duration, the scale at its ends, the interpolator name and
     * the frame animation played while moving.
     */
    public static class CustomGiftAnimPath {
        public String from;
        public String to;
        public long duration;
        public float fromScale = 1.0f;
        public float toScale = 1.0f;
        public String interpolator;
        public CustomAnim anim;
    }

    /**
     * A frame animation: how long it is held, whether it loops, its frames and the time of one
     * frame.
     */
    public static class CustomAnim {
        public int duration;
        public boolean needRepeat;
        public int frameTime;
        public List<CustomAnimFrame> imageAndroid;
    }

    /**
     * One frame: the name of an image packed in the app, and the url of the same image.
     */
    public static class CustomAnimFrame {
        public String local;
        public String remote;
    }
}
