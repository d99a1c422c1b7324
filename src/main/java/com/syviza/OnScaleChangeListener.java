/*
 * Declares a callback taking a scale factor and its focus point.
 */
package com.syviza;

public interface OnScaleChangeListener {

    void onScaleChange(float scaleFactor, float focusX, float focusY);

}
