package cn.sytarex.sdk.model;

import java.util.ArrayList;

/**
 * Response wrapper for a page of contacts.
 */
public class ContactResult extends ResponseResult {
    public ContactList data;

    public class ContactList {
        /**
         * total, current_page, current_time and count are package-private without getters, so
         * outside this package only last_page and lists are readable.
         */
        int total;
        public int last_page;
        int current_page;
        long current_time;
        int  count;

        public ArrayList<ContactInfo> lists;
    }
}
