/*
 * An outgoing message whose only own field is the fixed action "bye".
 */
package cn.sytarex.connect.model;

public class Bye extends BaseModel {
	private String action = "bye";
}
