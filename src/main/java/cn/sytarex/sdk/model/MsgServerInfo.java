/*
 * Message server record: a server address and its type, both as text.
 */
package cn.sytarex.sdk.model;

import java.io.Serializable;

public class MsgServerInfo implements Serializable {
    public String server;
    public String type;
}
