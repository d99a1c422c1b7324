package cn.sytarex.connect.model;

import java.util.Collections;
import java.util.Map;

/**
 * Asks to mute (true) or unmute (false) everyone; data holds only the mute flag.
 */
public class MuteAll extends BaseModel {
	private String action = "message";
	private String type = "muteAll";
	private Map<String, Boolean> data;

	public MuteAll(boolean mute) {
		data = Collections.singletonMap("mute", mute);
	}
}
