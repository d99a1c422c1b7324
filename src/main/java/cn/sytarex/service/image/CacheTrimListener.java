package cn.sytarex.service.image;

public interface CacheTrimListener {
	/**
	 * sender names the listener that caused the trim, so a receiver can ignore its own
	 * notifications.
	 */
	public void onCacheTrimmed(CacheTrimListener sender);
}
