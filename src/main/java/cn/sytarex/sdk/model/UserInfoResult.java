/*
 * Response wrapper whose data payload nests a single User.
 */
package cn.sytarex.sdk.model;

public class UserInfoResult extends ResponseResult {
    public UserInfo data;

    public class UserInfo {
        public User user;
    }
}
