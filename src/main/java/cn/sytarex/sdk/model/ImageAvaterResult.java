/*
 * Response wrapper whose data payload is an ImageAvaterData record.
 */
package cn.sytarex.sdk.model;

public class ImageAvaterResult extends ResponseResult {
    public ImageAvaterData data;
}
