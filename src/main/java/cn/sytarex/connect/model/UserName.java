/*
 * A name and email pair; only name has a getter.
 */
package cn.sytarex.connect.model;

public class UserName {
	public String name;
	public String email;

	public String getName() {
		return name;
	}
}
