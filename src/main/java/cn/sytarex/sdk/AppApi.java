package cn.sytarex.sdk;

/**
 * Marks the classes that talk to the app's own backend: AppMiddlewareApi and the upgrade service.
 * It declares no members, so an implementor takes on nothing.
 */
public interface AppApi {
}
