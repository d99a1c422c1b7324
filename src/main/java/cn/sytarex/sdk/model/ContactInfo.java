/*
 * Public contact record with ids, name, sex, email, phone, head image and a status string.
 */
package cn.sytarex.sdk.model;

import java.io.Serializable;

public class ContactInfo implements Serializable {
    public String contact_id;
    public String user_id;
    public String name;
    public String sex;
    public String email;
    public String phone;
    public String head_image;
    public String status;
}
