package cn.sytarex.service.image;

import java.io.File;

/**
 * Resolves a request to a local file first, then decodes that file into a cache entry.
 */
public interface ThumbnailLoader extends ThumbnailSource{
	public void resolveFile(ImageRequest request, ValueCallback<ImageRequest, File> callback);
	public ImageCache.BitmapEntry decodeThumbnail(File file,ImageRequest request);
}
