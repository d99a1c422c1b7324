package com.d.a;

/** Marker for fragments that are shown as a page. */
public interface FragmentPage {
}
