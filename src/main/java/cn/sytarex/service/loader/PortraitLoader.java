/*
 * Resolves portrait images to local files for the image loading pipeline. resolveFile passes the
 * request to loadPortrait, which waits for the ServiceManager to be ready, gets the ThumbService
 * and asks it for a thumbnail of the request URI. The answer comes back through PortraitCallback,
 * which turns the returned path into a File, or null, for the caller's ValueCallback. registerUris
 * claims http URI paths under BASE_URI's authority, while decodeThumbnail, isSupported and
 * isSyncOnly return fixed values.
 */
package cn.sytarex.service.loader;

import android.content.Context;
import android.content.UriMatcher;
import android.net.Uri;
import android.util.Log;

import cn.sytarex.service.SytarexApplication;
import cn.sytarex.service.Result;
import cn.sytarex.service.ResultCallback;
import cn.sytarex.service.ServiceManager;
import cn.sytarex.service.image.ImageCache;
import cn.sytarex.service.image.ImageRequest;
import cn.sytarex.service.image.ThumbnailLoader;
import cn.sytarex.service.image.ValueCallback;

import java.io.File;

public class PortraitLoader implements ThumbnailLoader {
    private static final String 					TAG 							= "KscProtraitLoader";
    private static final Uri							BASE_URI 					= Uri.parse("http://");
    private final UriMatcher					matcher;
    private final int									matchCode					= 0;
    private final int									fallbackCode			= 1;
    private Context context;

    public PortraitLoader(Context context){
        this.context = context;
        this.matcher = new UriMatcher(UriMatcher.NO_MATCH);
    }

    @Override
    public String getScheme() {
        return BASE_URI.getScheme();
    }

    @Override
    public String normalizeUri(Uri uri){
        return uri == null ? null : uri.toString();
    }

    @Override
    public int registerUris(UriMatcher matcher, int code) {
        code += this.matchCode;
        final String authority = BASE_URI.getAuthority();
        StringBuilder builder = new StringBuilder("*");
        for(int i = 0; i <= 255; i++){
            matcher.addURI(authority, builder.toString(), code);
            builder.append("/*");
        }
        return 1;
    }

    @Override
    public void resolveFile(final ImageRequest request, ValueCallback<ImageRequest, File> callback) {
        // With no callback there is nobody to hand a file to, so no request is made.
        if(callback == null)
            return;
        this.loadPortrait(request, callback);
    }

    @Override
    public ImageCache.BitmapEntry decodeThumbnail(File file, ImageRequest request) {
        return null;
    }

    @Override
    public boolean isSupported(ImageRequest request, int width, int height) {
        return false;
    }

    @Override
    public boolean isSyncOnly() {
        return false;
    }

    private void loadPortrait(final ImageRequest request, final ValueCallback<ImageRequest, File> callback) {
        try {
            final String url = request.uri.toString();
            SytarexApplication app = (SytarexApplication) this.context.getApplicationContext();
            // The thumb request waits until the manager reports ready; any exception while
            // scheduling it is caught and only logged.
            app.getServiceManager().whenReady(new ServiceManager.ManagerReadyListener() {
                @Override
                public void onManagerReady(ServiceManager manager) {
                    ThumbService thumbService = (ThumbService) manager.getService(ThumbService.class);
                    PortraitCallback protraitCallback = new PortraitCallback(
                            request, callback);
                    thumbService.requestThumb(url, protraitCallback);
                }
            });
        } catch(Exception x){
            Log.w(TAG, "Failed call load to service.");
        }
    }

    /**
     * Carries the original request and its listener across the asynchronous service call, so the
     * result can be matched back to its request.
     */
    private class PortraitCallback implements ResultCallback {
        private final ImageRequest 	account;
        private final ValueCallback<ImageRequest, File> listener;

        public PortraitCallback(ImageRequest account, ValueCallback<ImageRequest, File> listener){
            this.account = account;
            this.listener = listener;
        }

        @Override
        public void onResult(Result result) {
            String filePath = (String) result.getResult();
            Throwable exception = result.getError();
            // A file is delivered only when there is no error, a path came back and that path
            // names an existing regular file. Every other outcome is logged and falls through to a
            // null delivery, so the listener gets one call per result.
            if(exception == null && filePath != null) {
                File file = new File(filePath);
                if(file.isFile() && file.exists()) {
                    this.listener.onResult(this.account, file);
                    return;
                } else {
                    Log.w(TAG, "File not exist: " + file);
                }
            } else {
                Log.w(TAG, "Exception on call IAccountService.loadPortrait()", exception);
            }
            this.listener.onResult(this.account, null);
        }
    }
}
