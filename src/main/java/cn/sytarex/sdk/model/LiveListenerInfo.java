/*
 * Live session counters with a max value and one user's details, including last time and ip
 * address.
 */
package cn.sytarex.sdk.model;

import java.io.Serializable;

public class LiveListenerInfo implements Serializable {
    public int viewerCount;
    public int commentCount;
    public int zanCount;
    public int max;
    public UserInfo userInfo;

    /**
     * Static nested, so it can be created without a LiveListenerInfo.
     */
    public static class UserInfo implements Serializable{
        public String user_id;
        public String name;
        public String user_head;
        public String last_time;
        public String ip;
    }
}
