// Stand-in for the LeanCloud SDK's AVCallback: the base of its result callbacks.
package com.avos.avoscloud;

public abstract class AVCallback<T> {

    public void internalDone(T result, AVException e) {
        internalDone0(result, e);
    }

    protected abstract void internalDone0(T result, AVException e);
}
