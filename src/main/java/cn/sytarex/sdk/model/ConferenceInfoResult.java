/*
 * Response wrapper whose data payload is a single ConferenceInfo record.
 */
package cn.sytarex.sdk.model;

public class ConferenceInfoResult extends ResponseResult {
    public ConferenceInfo data;
}
