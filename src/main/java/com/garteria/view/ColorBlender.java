package com.garteria.view;

import android.graphics.Color;

public class ColorBlender {

    /**
     * Blends the color with transparent by the ratio alpha / 255: the color keeps its RGB and its
     * own alpha is scaled by that ratio. For example blend(0xff000000, 0x21) is 0x21000000.
     */
    public static int blend(int color, int alpha) {
        return Color.argb(Color.alpha(color) * alpha / 255, Color.red(color), Color.green(color), Color.blue(color));
    }
}
