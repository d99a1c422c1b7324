/*
 * Response wrapper for a page of phone contacts with an update time; total, current_page and count
 * are package-private.
 */
package cn.sytarex.sdk.model;

import java.util.ArrayList;

public class PhoneContactResult extends ResponseResult {
    public PhoneContactList data;

    public class PhoneContactList {
        public String update_time;
        int total;
        public int last_page;
        int current_page;
        int  count;

        public ArrayList<PhoneContactInfo> lists;
    }
}
