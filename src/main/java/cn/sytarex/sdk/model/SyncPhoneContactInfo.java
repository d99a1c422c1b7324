/*
 * Pairs an opt string with a phone key for one contact sync entry.
 */
package cn.sytarex.sdk.model;

import java.io.Serializable;

public class SyncPhoneContactInfo implements Serializable {
    public String opt;
    public String phone_key;
}
