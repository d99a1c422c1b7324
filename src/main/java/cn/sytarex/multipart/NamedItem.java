/*
 * Holds the name, subtitle, icon URL and detail text of an item and returns them through the
 * overridden getters. Name may never be null: both the constructor and setName reject null with
 * IllegalArgumentException. The other three fields accept null and their setters replace them
 * freely.
 */
package cn.sytarex.multipart;

public abstract class NamedItem extends BaseItem {
	private String name;
	private String subtitle;
	private String iconUrl;
	private String detail;

	public NamedItem(String name, String subtitle, String iconUrl, String detail) {
		if (name == null) {
			throw new IllegalArgumentException(
					"Name must not be null");
		}
		this.name = name;
		this.subtitle = subtitle;
		this.iconUrl = iconUrl;
		this.detail = detail;
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public String getSubtitle() {
		return this.subtitle;
	}

	@Override
	public String getIconUrl() {
		return this.iconUrl;
	}

	@Override
	public String getDetail() {
		return this.detail;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public void setSubtitle(String subTitle) {
		this.subtitle = subTitle;
	}

	public void setName(String name) {
		// The check runs before the assignment, so a rejected call keeps the previous name.
		if (name == null) {
			throw new IllegalArgumentException(
					"Name must not be null");
		}
		this.name = name;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

}
