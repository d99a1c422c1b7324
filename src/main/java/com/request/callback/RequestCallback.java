package com.request.callback;

import com.toolkit.callback.ValueCallback;

/** A callback for a request's string result; usable wherever a ValueCallback of String is taken. */
public interface RequestCallback extends ValueCallback<String> {
}
