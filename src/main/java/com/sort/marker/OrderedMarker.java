package com.sort.marker;

/** Marker for comparators that define an ordering. */
public interface OrderedMarker {
}
