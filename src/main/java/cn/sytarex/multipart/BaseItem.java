package cn.sytarex.multipart;

/**
 * An item shown by name, with an optional subtitle, icon URL and detail text.
 */
public abstract class BaseItem {
	public abstract String getName();

	public abstract String getSubtitle();

	public abstract String getIconUrl();

	public abstract String getDetail();
}
