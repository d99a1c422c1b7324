/*
 * Contract for an animation that draws itself onto a supplied Canvas and Paint.
 */
package cybemex.project.common.anim;

import android.graphics.Canvas;
import android.graphics.Paint;

public interface CanvasAnim {

    void start();

    void draw(Canvas canvas, Paint paint);

    void stop();

    boolean isRunning();

    void reset();
}
