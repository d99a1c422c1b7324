/*
 * Callbacks for the start, end and failure of event processing; the failure callback carries only
 * the exception.
 */
package cybemex.project.game;

import org.json.JSONObject;

public interface ProcessListener {

	boolean onProcessEnd(String event, JSONObject message);

	boolean onProcessError(Exception ex);

	boolean onProcessStart(String event, JSONObject message);

}
