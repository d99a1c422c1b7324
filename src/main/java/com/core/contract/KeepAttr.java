package com.core.contract;

/** Marker for model classes whose fields must survive obfuscation. */
public interface KeepAttr {
}
