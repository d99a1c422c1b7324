/*
 * Event names passed as the what argument of onEvent; the chat manager sends EVENT_ROOM_MESSAGE.
 */
package cn.sytarex.orbit.manager;

public interface OrbitEvents {
    String EVENT_NEW_SHOW_COME_USER = "newShowComeUser";
    String EVENT_ROOM_MESSAGE = "roomMessage";
    String EVENT_ROOM_NODE = "roomNode";
}
