package com.core.contract;

/** Marker for classes that act as a data source. */
public interface DataSource {
}
