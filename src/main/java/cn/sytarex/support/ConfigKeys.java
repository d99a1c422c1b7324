/*
 * Declares two public string constants, giving each settings key one shared spelling.
 */
package cn.sytarex.support;

public class ConfigKeys {
    public static final String CONNECT_TO_NET_KEY = "connect_to_net";

    public static final String SHOW_NET_CONFIRM_KEY = "show_net_confirm";
}
