/*
 * Declares a single callback that receives a RectF.
 */
package com.syviza;

import android.graphics.RectF;

public interface OnMatrixChangedListener {

    void onMatrixChanged(RectF rect);
}
