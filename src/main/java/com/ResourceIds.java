package com;

/**
 * The app's resource ids under the names the code uses, taken from R.
 */
public final class ResourceIds {

    public static final class StringRes {
        public static final int tourist_friend = R.string.tourist_friend;
        public static final int str_login_add_friend_2 = R.string.str_login_add_friend_2;
        public static final int action_add_friend_in_blacklist = R.string.action_add_friend_in_blacklist;
        public static final int add_success = R.string.add_success;
        public static final int add_friend_success = R.string.add_friend_success;
        public static final int refuse_friend_success = R.string.refuse_friend_success;
        public static final int network_is_unavailable = R.string.network_is_unavailable;
        public static final int add_into_black_list_success = R.string.add_into_black_list_success;
    }

    public static final class string {
        public static final int network_is_unavailable = R.string.network_is_unavailable;
    }
}
