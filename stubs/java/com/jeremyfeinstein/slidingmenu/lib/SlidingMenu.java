// Stand-in for the SlidingMenu library (outside code that no registry serves): only the member the
// in-tree CanvasTransformerBuilder uses, the CanvasTransformer callback type.
package com.jeremyfeinstein.slidingmenu.lib;

import android.graphics.Canvas;

public class SlidingMenu {

    /** Transforms the canvas of the menu as it opens, by the percentage open. */
    public interface CanvasTransformer {
        void transformCanvas(Canvas canvas, float percentOpen);
    }
}
