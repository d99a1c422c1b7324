/*
 * Response wrapper whose data payload is a LiveListenerInfo record.
 */
package cn.sytarex.sdk.model;

public class LiveListenerInfoResult extends ResponseResult {
    public LiveListenerInfo data;
}
