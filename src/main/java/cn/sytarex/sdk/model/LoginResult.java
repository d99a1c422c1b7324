/*
 * Response wrapper whose data payload is the login Token.
 */
package cn.sytarex.sdk.model;

import java.io.Serializable;

public class LoginResult extends ResponseResult implements Serializable {
    public Token data;
}
