// Stand-in for the LeanCloud SDK's AVException: an error with a code.
package com.avos.avoscloud;

public class AVException extends Exception {

    public static final int UNKNOWN = 999;
    public static final int OBJECT_NOT_FOUND = 101;

    private final int code;

    public AVException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
