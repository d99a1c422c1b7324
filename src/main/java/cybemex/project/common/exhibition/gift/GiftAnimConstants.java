/*
 * Shared keys and pixel values for the gift animations. It holds interpolator names that
 * GiftAnimUtils.createInterpolator maps to Android interpolators, location keys that
 * GiftAnimUtils.computePosition switches on, and source-type keys that decide whether the
 * voice-scene rules apply. Every screen-relative location key contains "screen" and the sender- or
 * receiver-relative keys do not, which is the only test GiftLocationUtils.compareScreenRelation
 * uses to tell the two groups apart.
 */
package cybemex.project.common.exhibition.gift;

import com.garteria.view.ScreenUtils;

public class GiftAnimConstants {

    public static final String SCREEN_MID = "screenMid";

    /************************************************* Interpolator **************************************************/
    public static final String LINEAR_INTERPOLATOR = "linear";

    public static final String ACCELERATE_INTERPOLATOR = "accelerate";

    public static final String DECELERATE_INTERPOLATOR = "decelerate";

    /**
     * createInterpolator maps this key and ACCELERATE_DECELERATE_INTERPOLATOR to the same
     * AccelerateDecelerateInterpolator.
     */
    public static final String DECELERATE_ACCELERATE_INTERPOLATOR = "declerateAccelerate";

    public static final String ACCELERATE_DECELERATE_INTERPOLATOR = "accelerateDeclerate";

    /************************************************* AnimCode **************************************************/
    public static final String THREE_POINT_ANIM = "ThreePointAnim";

    public static final String TWO_POINT_ANIM = "TwoPointAnim";

    public static final String ONE_POINT_ANIM = "OnePointAnim";

    public static final String GIFT_FROM_TYPE_KEY = "GIFT_FROM_TYPE";

    public static final String GIFT_FROM_TYPE_GAME_KEY = "GIFT_FROM_TYPE_GAME";

    /**
     * With this source type, computePosition turns front locations into above locations and
     * centres SCREEN_MID without the 50dp lift; the game key takes the ordinary path.
     */
    public static final String GIFT_FROM_TYPE_VOICE_KEY = "GIFT_FROM_TYPE_VOICE";


    public static final float SCALE_FACTOR = 1.5f;

    public static final long DURATION_MS = 1200;

    public static final int ANIM_MODE_NONE = 0;

    public static final int ANIM_MODE_ONE = 1;
    /************************************************** location ***************************************************/
    public static final String FROM_ABOVE = "fromAbove";

    /**
     * Front keys place the point beside the sender (from) or receiver (to), one gift width plus
     * PADDING_SMALL away; above keys reuse the offset sender or receiver point itself.
     */
    public static final String FROM_FRONT = "fromFront";

    public static final String TO_ABOVE = "toAbove";

    public static final String TO_FRONT = "toFront";

    /**
     * Edge keys put the point just outside the named edge, at a quarter, half or three quarters of
     * the way along it; corner keys put it outside both edges.
     */
    public static final String SCREEN_TOP_LEFT = "screenTopLeft";
    public static final String SCREEN_TOP_RIGHT = "screenTopRight";
    public static final String SCREEN_TOP_MID = "screenTopMid";
    public static final String SCREEN_LEFT_TOP = "screenLeftTop";
    public static final String SCREEN_LEFT_MID = "screenLeftMid";
    public static final String SCREEN_LEFT_BOTTOM = "screenLeftBottom";
    public static final String SCREEN_RIGHT_TOP = "screenRightTop";
    public static final String SCREEN_RIGHT_MID = "screenRightMid";
    public static final String SCREEN_RIGHT_BOTTOM = "screenRightBottom";
    public static final String SCREEN_BOTTOM_LEFT = "screenBottomLeft";
    public static final String SCREEN_BOTTOM_MID = "screenBottomMid";
    public static final String SCREEN_BOTTOM_RIGHT = "screenBottomRight";

    public static final String SCREEN_LEFT_TOP_CORNER = "screenLeftTopCorner";
    public static final String SCREEN_LEFT_BOTTOM_CORNER = "screenLeftBottomCorner";
    public static final String SCREEN_RIGHT_TOP_CORNER = "screenRightTopCorner";
    public static final String SCREEN_RIGHT_BOTTOM_CORNER = "screenRightBottomCorner";

    /**
     * Computed once through ScreenUtils.dpToPx, when this class is first initialized.
     */
    public static final int PADDING_LARGE = ScreenUtils.dpToPx(16.0F);
    public static final int PADDING_SMALL = ScreenUtils.dpToPx(2.0F);

    public static final int OFFSET_MEDIUM = ScreenUtils.dpToPx(65.0F);
    public static final int OFFSET_LARGE = ScreenUtils.dpToPx(75.0F);


}
