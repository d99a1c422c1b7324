package cn.sytarex.connect.model;

/**
 * Has no data field. The action and type alone carry the request.
 */
public class MuteAll extends BaseModel {
	private String action = "message";
	private String type = "muteAll";
}
