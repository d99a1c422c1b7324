/*
 * Declares a single callback that receives an ImageView.
 */
package com.syviza;

import android.widget.ImageView;

public interface OnViewTapListener {

    void onViewTap(ImageView view);
}
