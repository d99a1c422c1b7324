/*
 * Lets a caller hand in a TURN server to test and register callbacks that receive the outcome.
 */
package cn.sytarex.service.connection;

import cn.sytarex.sdk.model.AudioServerInfo;
import cn.sytarex.service.ResultCallback;

public interface TurnServerListener {
    void updateTurnServer(AudioServerInfo monitorServer);

    void addCallback(ResultCallback resultCallback);
}
