/*
 * Single callback for named events: what is an event name such as those in OrbitEvents, and
 * message is its payload.
 */
package cn.sytarex.orbit.manager;

public interface OrbitEventListener {
    void onEvent(String what, String message);
}
