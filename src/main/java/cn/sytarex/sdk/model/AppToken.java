/*
 * Holds a token inside a private nested data object; getToken reads data.token directly, so data
 * must be non-null when it is called.
 */
package cn.sytarex.sdk.model;

public class AppToken {
    private TokenData data;

    public String getToken(){
        return data.token;
    }

    private class TokenData {
        String token;
    }

}
