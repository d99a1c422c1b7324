/*
 * Pairs public SDP text with a package-private type that only this package can set.
 */
package cn.sytarex.connect.model;

public class SDP {
	String type;
	public String sdp;
}
