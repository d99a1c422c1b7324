/*
 * Base response with an integer code and a message, exposed read-only through getters; subclasses
 * add their own payload fields.
 */
package cn.sytarex.sdk.model;

public class ResponseResult {

    protected int code;
    protected String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
