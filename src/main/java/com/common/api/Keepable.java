package com.common.api;

/** Marker for classes whose names and fields must survive obfuscation (JSON models and the like). */
public interface Keepable {
}
