/*
 * Plain holder of four public strings: server, level, type and extra data.
 */
package cybemex.project.common.engine;

import com.common.api.Keepable;

public class SocketEngineConfig implements Keepable {

    public String server;
    public String level;
    public String type;
    public String extraData;
}
