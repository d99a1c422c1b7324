/*
 * A thumbnail source that delivers the data for an image request as an InputStream through a
 * callback.
 */
package cn.sytarex.service.image;

import java.io.InputStream;

public interface StreamFetcher extends ThumbnailSource {
    void loadStream(ImageRequest req, ValueCallback<ImageRequest, InputStream> callback);
}
