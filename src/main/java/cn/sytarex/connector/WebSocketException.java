/*
 * Checked exception that carries a detail message and, in its second constructor, the throwable
 * that caused it.
 */
package cn.sytarex.connector;

public class WebSocketException extends Exception{
	private static final long serialVersionUID = 1L;
	public WebSocketException(String detailMessage) {
		super(detailMessage);
	}

	public WebSocketException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
