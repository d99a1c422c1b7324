/*
 * Serializable user record holding profile, contact, role, token, client, device and network
 * details in package-private fields reached through accessors. Only cookie is public. getLoginKey
 * returns the phone, falling back to email, and clone builds a partial copy.
 */
package cn.sytarex.sdk.model;

import android.text.TextUtils;

import java.io.Serializable;

public class User implements Serializable {
	
	public enum Type {
        TEMP,
        REAL
    }
	
	boolean is_owner;
	String name;
	String sex;
	String user_id;
    String client_id;
	String role;
	String email;
	String phone;
	/**
	 * Read through getToken, but this class has no setter for it.
	 */
	String api_token;
	String head_image;
    String uuid;
	long expire_time;
	int network_status;
    public String cookie;
    int debug_level;
    String mute;
    String videoActivate;
    boolean phone_flag, email_flag;
    boolean is_pad_user;

    public boolean isPhone_flag() {
        return phone_flag;
    }

    public void setPhone_flag(boolean phone_flag) {
        this.phone_flag = phone_flag;
    }

    public boolean isEmail_flag() {
        return email_flag;
    }

    public void setEmail_flag(boolean email_flag) {
        this.email_flag = email_flag;
    }

    public String getCookie() {
        return cookie;
    }

    public int getNetStatus() {
		return network_status;
	}

    public void setNetStatus(int status) {
        this.network_status = status;
    }
	
	public String getImg() {
		return head_image;
	}
	
	public boolean isOwner() {
		return is_owner;
	}

    public String getEmail() {
        return email;
    }

    public String getMuteStatus() {
        return mute;
    }

    public String getVideoActivate() {
        return videoActivate;
    }

    public String getGender() {
		return sex;
	}
    
    public String getID() {
        return user_id;
    }

    public String getUuid() {
        return uuid;
    }


	public String getName() {
		return name;
	}

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

	public void setEmail(String email) {
		this.email = email;
	}

    public void setName(String name) {
        this.name = name;
    }

    public void setGender(String gender) {
        this.sex = gender;
    }

    public void setMuteStatus(String muteStatus) {
        this.mute = muteStatus;
    }

    public void setVideoActivate(String videoActivate) {
        this.videoActivate = videoActivate;
    }

    public void setImg(String head_image) {
        this.head_image = head_image;
    }

    public void setID(String id) {
        this.user_id = id;
    }

    public void setClientID(String cid) {
        this.client_id = cid;
    }

	public void setPhone(String phone){
    	this.phone = phone;
    }

	public void setRole(String role) {
    	this.role = role;
    }

    /**
     * Stores into is_pad_user, which has no getter here but is carried over by clone.
     */
    public void setUserType(boolean isPadUser) {
        this.is_pad_user = isPadUser;
    }

	public long getExpireTime() {
		return expire_time;
	}

    public String getToken() {
        return api_token;
    }
	
	public String getRole(){
    	return role;
    }

	public String getPhone(){
		return phone;
	}
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getClientID() {
        return client_id;
    }

    /**
     * TextUtils.isEmpty treats null and zero-length alike, so a null or empty phone returns the
     * email, which may itself be null; phone 555 returns 555.
     */
    public String getLoginKey() {
        return TextUtils.isEmpty(phone) ? getEmail() : getPhone();
    }

    public void setDebugLevel(int debugLevel) {
        this.debug_level = debugLevel;
    }
    public int getDebugLevel() {
        return debug_level;
    }

    /**
     * Builds a new User by hand instead of calling super.clone, so Cloneable is not needed. Only
     * head_image, name, sex, phone, email, user_id, debug_level, is_pad_user and client_id are
     * copied; cookie, api_token, role, uuid, expire_time and the other fields start at their
     * defaults. A new field must be added here to survive cloning.
     */
    @Override
    public User clone() {
        User u = new User();
        u.head_image = this.head_image;
        u.name = this.name;
        u.sex = this.sex;
        u.phone = this.phone;
        u.email = this.email;
        u.user_id = this.user_id;
        u.debug_level = this.debug_level;
        u.is_pad_user = this.is_pad_user;
        u.client_id = this.client_id;
        return u;
    }
}
