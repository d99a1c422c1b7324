package cybemex.project.common.exhibition.gift.model;

import android.graphics.PointF;

/**
 * What one gift animation is made from: the sender's and the receiver's points on screen, the
 * sides the gift leaves and reaches them from (0: right, else left), the view size (-1: the
 * default size), offsets, the duration and the currency the gift was paid in.
 */
public class GiftAnimParams {
    public PointF startPoint;
    public PointF endPoint;
    public int fromDirection = 0;
    public int toDirection = 0;
    public int width = -1;
    public int height = -1;
    public int xPosOffset;
    public int yPosOffset;
    public int animDuring = -1;
    public int costType = -1;
}
