/*
 * A state report with action "message" and type "iceState" that pairs a state string, held in
 * nested Data, with the connector id it concerns.
 */
package cn.sytarex.connect.model;

public class IceState extends BaseModel {
	private String action = "message";
	private String type = "iceState";
	private Data data;
	private int connectorId;

	public IceState(String state, int connectorId) {
		data = new Data(state);
		this.connectorId = connectorId;
	}

	public class Data {
		String state;

		public Data(String state) {
			this.state = state;
		}

	}
}
