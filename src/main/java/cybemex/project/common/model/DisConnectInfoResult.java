/*
 * Carries a type, room id and room password as strings.
 */
package cybemex.project.common.model;

public class DisConnectInfoResult {
    public String type;
    public String room_id;
    public String password;
}
