package com.data.model;

/** Marker for data model classes (parsed from or sent as JSON). */
public interface Model {
}
