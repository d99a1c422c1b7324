package cn.sytarex.connect.model;

import com.google.gson.Gson;

import java.util.UUID;

/**
 * A signalling message. Each instance gets its own messageUUID, which is sent with it and which
 * the server echoes back to acknowledge it.
 */
public class BaseModel {
	public String messageUUID = UUID.randomUUID().toString();

	public String toJsonString(Gson gson) {
		return gson.toJson(this);
	}
}
