/*
 * Holds an HTTP reply's integer code, message text and JSON data object.
 */
package cybemex.project.common.model;

import org.json.JSONObject;

public class BaseHttpResponse {
    public int code;
    public String message;
    public JSONObject data;
}
