package com.resources;

import com.R;

/**
 * Drawable ids under the names the code uses, taken from R.
 */
public final class Drawable2 {
    public static final int voice_tag_other = R.drawable.voice_tag_other;
}
