/*
 * Callbacks a socket uses to report when the connection opens, when it is lost, and when a send
 * fails.
 */
package cn.sytarex.service.fireolive;

public interface ConnectionListener {

    public void onDisconnected();

    public void onConnected(FireOliveSocket socket);

    public void onError();
}
