/*
 * A message whose only own field is the fixed action "alive".
 */
package cn.sytarex.connect.model;

public class KeeAlive extends BaseModel {
	private String action = "alive";
}
