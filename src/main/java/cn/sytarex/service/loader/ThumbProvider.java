/*
 * Package-private contract for looking up cached thumbnail paths and for requesting thumbnails
 * asynchronously.
 */
package cn.sytarex.service.loader;

import cn.sytarex.service.ResultCallback;

interface ThumbProvider {

    String getThumbPath(String key);

    public void setDefaultSize(int width, int height);

    void requestThumb(String key, ResultCallback resultCallback);
}
