package com.garteria.transport;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands objects to an activity being started, in memory and without serializing them: the
 * starter puts the object under a key, and the started activity takes it with the same key.
 */
public class TransportHelper {

  private static final Map<String, Transportable> objects = new HashMap<>();

  /**
   * Replaces any object still waiting under the key.
   */
  public static synchronized void putTransportable(String key, Transportable object) {
    objects.put(key, object);
  }

  /**
   * Removes and returns the object put under the key, so a second call returns null.
   */
  public static synchronized Transportable getTransport(String key) {
    return objects.remove(key);
  }
}
