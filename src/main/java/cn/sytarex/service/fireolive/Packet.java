/*
 * Holds a named message with a string payload and an optional tag. The constructor does not set
 * the tag, so it stays null until setTag is called.
 */
package cn.sytarex.service.fireolive;

public class Packet {
    private String name;
    private String payload;
    private String tag;

    public Packet(String name, String payload) {
        this.name = name;
        this.payload = payload;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
