/*
 * Response wrapper whose data payload is a nested type that declares no fields.
 */
package cn.sytarex.sdk.model;

public class AppClientResult extends ResponseResult {
    public AppClientDetail data;


    public class AppClientDetail{

    }
}
