package com.request.callback;

import com.toolkit.callback.ValueCallback2;

/** A callback for a request's string result; usable wherever a ValueCallback2 of String is taken. */
public interface RequestCallback extends ValueCallback2<String> {
}
