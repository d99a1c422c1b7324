package com.framework.base;

import cybemex.project.common.model.ServerMessageEventOver;
import cybemex.project.common.model.ServerResponseEventOver;

/**
 * Something that takes the room socket's server messages and answers and passes them on.
 */
public interface SocketEventDispatcher {

    void dispatchSocketEvent(ServerMessageEventOver event);

    void dispatchSocketEvent(ServerResponseEventOver event);
}
