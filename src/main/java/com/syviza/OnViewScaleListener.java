/*
 * Declares a callback taking an ImageView and two float values.
 */
package com.syviza;

import android.widget.ImageView;

public interface OnViewScaleListener {

    void onViewScale(ImageView view, float x0, float x1);
}
