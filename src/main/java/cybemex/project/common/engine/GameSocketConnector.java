/*
 * Subclass of BaseConnector that chooses the socket path and query for a server. It prefixes every
 * outgoing message; the one-argument constructor uses WEREWOLF_PATH.
 */
package cybemex.project.common.engine;

import cn.sytarex.connector.BaseConnector;

/**
 * 连接器
 */
public class GameSocketConnector extends BaseConnector {

    public static final String CONNECTOR_PATH = "/connector";
    public static final String WEREWOLF_PATH = "/werewolf";

    public GameSocketConnector(String server) {
        super(server, WEREWOLF_PATH);
    }

    public GameSocketConnector(String server, String path) {
        super(server, path, "");
    }

    public GameSocketConnector(String server, String path, String extraQuery) {
        super(server, path, extraQuery);
    }

    @Override
    public void send(String msg) {
        // Each message gets a leading "2" before BaseConnector sends it, so callers pass only the
        // body.
        super.send("2" + msg);
    }

}
