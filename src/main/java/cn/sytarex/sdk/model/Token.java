/*
 * Login token record with user id, api token, cid and expiry; only the api token and expiry have
 * setters, and cid has no accessor.
 */
package cn.sytarex.sdk.model;

public class Token {

	String uid;
    String access_token;
    String cid;
    long expire_time;

	public String getUid() {
		return uid;
	}
	
	public long getExpireTime() {
		return expire_time;
	}
	
	public String getApiToken() {
		return access_token;
	}

    public void setApiToken(String token) {
        this.access_token = token;
    }

	public void setExpireTime(long time) {
		this.expire_time = time;
	}
}
