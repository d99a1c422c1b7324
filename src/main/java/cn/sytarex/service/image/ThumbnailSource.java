package cn.sytarex.service.image;

import android.content.UriMatcher;
import android.net.Uri;

/**
 * Describes one kind of URI that thumbnails can be served from, keyed by its scheme.
 */
public interface ThumbnailSource {

	/**
	 * Returns the scheme served by this source.
	 */
	public String getScheme();

	/**
	 * Normalizes the URI of the request.
	 */
	public String normalizeUri(Uri uri);

	/**
	 * Registers the URI patterns served by this source with the matcher,
	 * starting at the given code, and returns the number of codes used.
	 */
	public int registerUris(UriMatcher matcher, int code);

	/**
	 * Determines whether the request is supported by this source.
	 */
	public boolean isSupported(ImageRequest request, int width, int height);
	
	public boolean isSyncOnly();

}
