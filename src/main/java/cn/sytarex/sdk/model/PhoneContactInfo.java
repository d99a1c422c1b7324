/*
 * Phone contact record; is_invited is a boxed Boolean that can be null, while cid_flag defaults to
 * false.
 */
package cn.sytarex.sdk.model;

import java.io.Serializable;

public class PhoneContactInfo implements Serializable {
    public String phone_key;
    public String phone_uid;
    public String status;
    public String head_image;
    public Boolean is_invited;
    public boolean cid_flag;
}
