/*
 * Response wrapper whose data payload holds one update_time string.
 */
package cn.sytarex.sdk.model;

public class UpdateTimeResult extends ResponseResult {

    public UpdateTime data;

    public class UpdateTime {
        public String update_time;
    }
}
