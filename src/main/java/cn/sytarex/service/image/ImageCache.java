/*
 * Keeps decoded bitmaps in a size-bounded LRU cache keyed by each URI's normalized form, and loads
 * missing or undersized images in the background. A fetch that cannot be served from cache becomes
 * a request in pendingQueue, and a MSG_LOAD message then makes the work thread start an AsyncTask
 * that dequeues one request and hands it to the resolved ThumbnailLoader or StreamFetcher. When
 * the loader's callback returns, the request moves from waitingQueue to the work thread, where the
 * file or stream is decoded with a computed sample size, stored with putEntry, and delivered to
 * the listener on the main thread. Both queues share the pendingQueue monitor, and a request found
 * in neither is treated as cancelled or timed out, so its decode is skipped.
 */
package cn.sytarex.service.image;

import android.app.ActivityManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.widget.ImageView.ScaleType;

import cn.sytarex.support.IoUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.LinkedList;

/**
 * An image memory cache.
 */
public class ImageCache extends ObjectLruCache<String, Bitmap> implements
	Handler.Callback, CacheTrimListener {
    public static final String SERVICE_TAG = "ImageCacheService";

    private static final String CACHE_TAG = "ImageCache";

    /**
     * Message codes for handleMessage on the work thread: one MSG_LOAD is sent per accepted
     * enqueue, and one MSG_TIMEOUT per request handed to a loader while a timeout is set.
     */
    private static final int MSG_LOAD = 0;
    private static final int MSG_TIMEOUT = 1;

    /**
     * acquireTask blocks only while more than this many tasks run, so up to four AsyncTasks can be
     * outstanding at once.
     */
    private static final int MAX_TASKS = 3;
    /**
     * Upper bound on pendingQueue; enqueueRequest fails the overflow from the tail with a null
     * result.
     */
    private static final int MAX_PENDING = 100;

    private static final int ONE_MB = 1024 * 1024;
    private static final int EIGHT_MB = 8 * ONE_MB;
    private static final int SIXTY_FOUR_MB = 64 * ONE_MB;
    private static final int HALF_MB = ONE_MB / 2;
    /**
     * Estimate for ARGB_8888 pixels, used only to pick native allocation, not by sizeOf.
     */
    private static final int BYTES_PER_PIXEL = 4;

    /**
     * Loader callbacks arrive on an unknown thread, so both listeners only re-post the work onto
     * the work thread before decoding.
     */
    private final ValueCallback<ImageRequest, File> fileListener = new ValueCallback<ImageRequest, File>() {

	@Override
	public void onResult(ImageRequest value, File something) {
	    onFileLoaded(value, something);
	}
    };
    private final ValueCallback<ImageRequest, InputStream> streamListener = new ValueCallback<ImageRequest, InputStream>() {

	@Override
	public void onResult(ImageRequest value, InputStream something) {
	    onStreamLoaded(value, something);
	}
    };
    private final Context context;
    private final ServiceRouter loaderFactory;
    /**
     * Every listener result is posted through this handler, so callbacks always run on the main
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Requests not yet given to a loader; its monitor also guards waitingQueue.
     */
    private final LinkedList<ImageRequest> pendingQueue;
    /**
     * Requests handed to a loader, in the order they were handed over; a decode proceeds only if
     * its request is still here.
     */
    private final LinkedList<ImageRequest> waitingQueue;
    /**
     * Runs after the superclass constructor, so getMaxSize() already reflects computeCacheSize;
     * for a 16 MB cache, 16777216 / 80 = 209715 bytes, which is below HALF_MB and wins.
     */
    private final int nativeThreshold = Math
	    .min(HALF_MB, getMaxSize() / 80);

    private HandlerThread workThread;
    private Handler workHandler;

    private CacheTrimListener memoryListener;
    /**
     * Values of zero or less disable timeouts in both moveToPending and expireTimedOutRequests.
     */
    private long timeoutMillis = -1;

    /**
     * Guarded by this object's monitor, not by pendingQueue.
     */
    private int runningTasks = 0;

    public ImageCache(Context ctx) {
	this(ctx, new ServiceRouter(ctx));
    }

    public ImageCache(Context ctx, ServiceRouter loaderFactory) {
	// The cache capacity is fixed here in bytes, because sizeOf measures entries in bytes.
	super(computeCacheSize(ctx));

	this.context = ctx;
	this.loaderFactory = loaderFactory;

	pendingQueue = new LinkedList<ImageRequest>();
	waitingQueue = new LinkedList<ImageRequest>();
    }

    public ServiceRouter getLoaderFactory() {
	return loaderFactory;
    }

    /**
     * set request timeout in milliseconds
     * 
     * @param milliseconds
     */
    public void setTimeout(long milliseconds) {
	// A positive value is applied only to requests handed to a loader after this call.
	timeoutMillis = milliseconds;
    }

    public Drawable getDrawableWithListener(Uri uri, int desireWidth,
	    int desireHeight, ScaleType scaleType, DrawableListener listener) {
	// A DrawableListener is a ValueCallback, so it can be passed straight through, and it receives
	// the later result already wrapped as a Drawable.
	Bitmap bitmap = fetchBitmap(uri, desireWidth, desireHeight, scaleType,
		listener);
	return bitmap == null ? null : new BitmapDrawable(context
		.getResources(), bitmap);
    }

    public Drawable getDrawable(Uri uri, int desireWidth, int desireHeight,
	    ScaleType scaleType) {
	Bitmap bitmap = loadBitmap(uri, desireWidth, desireHeight, scaleType);

	return bitmap == null ? null : new BitmapDrawable(context
		.getResources(), bitmap);
    }

    /**
     * loadBitmap fetches a reusable bitmap from cache.
     */
    public Bitmap loadBitmap(Uri uri, int desireWidth, int desireHeight,
	    ScaleType scaleType) {
	// With reuse allowed, any cached bitmap is returned regardless of its size, and nothing is
	// ever queued.
	return getBitmap(uri, desireWidth, desireHeight, scaleType, true);
    }

    /**
     * getBitmap only fetch bitmap from cache.
     * 
     * @param uri
     * @param desireWidth
     * @param desireHeight
     * @param scaleType
     * @param canReuse
     *            Whether reuse cached image.
     * @return Null will be null when not matched or not loaded.
     */
    public Bitmap getBitmap(Uri uri, int desireWidth, int desireHeight,
	    ScaleType scaleType, boolean canReuse) {
	ThumbnailSource loader = loaderFactory.resolve(uri);
	if (loader == null) {
	    Log.w(CACHE_TAG, "Not found loader for uri: " + uri);
	    return null;
	}

	String key = loader.normalizeUri(uri);
	if (key == null) {
	    Log.w(CACHE_TAG, "Failed create key for uri: " + uri);
	    return null;
	}

	// Only reads the cache: unlike fetchBitmapOrQueue it never queues a load or calls a listener.
	CacheEntry<Bitmap> entry = getEntry(key);
	BitmapEntry bitmapEntry = (entry instanceof BitmapEntry) ? (BitmapEntry) entry
		: null;
	Bitmap bitmap = (entry == null) ? null : entry.value;

	// matchesSize returning true means the entry is too small for the request, so without reuse
	// such a bitmap is withheld rather than returned.
	if (!canReuse) {
	    if ((bitmapEntry != null)
		    && bitmapEntry.matchesSize(desireWidth, desireHeight,
			    scaleType)) {
		bitmap = null;
	    }
	}

	return bitmap;
    }

    public Bitmap fetchBitmap(Uri uri, int desireWidth, int desireHeight,
	    ScaleType scaleType, ValueCallback<Uri, Bitmap> listener) {
	return fetchBitmapOrQueue(uri, desireWidth, desireHeight, scaleType,
		true, listener);
    }

    public Bitmap fetchBitmapOrQueue(Uri uri, int desireWidth,
	    int desireHeight, ScaleType scaleType, boolean canReuseCache,
	    ValueCallback<Uri, Bitmap> listener) {
	ThumbnailSource loader = loaderFactory.resolve(uri);
	if (loader == null) {
	    Log.w(CACHE_TAG, "Not found loader for uri: " + uri);
	    if (listener != null) {
		listener.onResult(uri, null);
	    }
	    return null;
	}

	String key = loader.normalizeUri(uri);
	if (key == null) {
	    Log.w(CACHE_TAG, "Failed create key for uri: " + uri);
	    if (listener != null) {
		listener.onResult(uri, null);
	    }
	    return null;
	}

	CacheEntry<Bitmap> entry = getEntry(key);
	BitmapEntry bitmapEntry = (entry instanceof BitmapEntry) ? (BitmapEntry) entry
		: null;
	Bitmap bitmap = (entry == null) ? null : entry.value;

	// Queues a load when nothing usable is cached or the cached bitmap is too small; when the
	// entry is good enough the bitmap is returned and the listener is never called.
	if ((bitmapEntry == null) || (bitmap == null)
		|| bitmapEntry.matchesSize(desireWidth, desireHeight, scaleType)) {
	    // A stale bitmap is still returned when reuse is allowed, so the caller can show it until
	    // the better one arrives.
	    if (!canReuseCache) {
		bitmap = null;
	    }
	    ImageRequest req = new ImageRequest(uri, desireWidth, desireHeight,
		    scaleType, listener);

	    // Loaders that are not sync-only go to the front, so the newest requests are served first.
	    enqueueRequest(req, !loader.isSyncOnly());
	}

	return bitmap;
    }

    private void enqueueRequest(ImageRequest req, boolean front) {
	if (req == null) {
	    return;
	}

	synchronized (pendingQueue) {
	    // A request already in waitingQueue is with a loader, so a duplicate is dropped rather
	    // than loaded twice.
	    if (isPending(req)) {
		return;
	    }

	    // Removes any equal request still waiting, so a re-request changes position instead of
	    // appearing twice.
	    pendingQueue.remove(req);

	    if (front) {
		pendingQueue.addFirst(req);
	    } else {
		pendingQueue.addLast(req);
	    }

	    // With front insertion the tail holds the oldest requests, and those are the ones failed
	    // with null.
	    while (pendingQueue.size() > MAX_PENDING) {
		req = pendingQueue.removeLast();
		if (req != null) {
		    postResult(req, null);
		}
	    }
	}

	// Sent at the front so the load starts ahead of queued decodes and timeouts.
	getWorkHandler().sendMessageAtFrontOfQueue(
		Message.obtain(null, MSG_LOAD));
    }

    private ImageRequest dequeueRequest() {
	synchronized (pendingQueue) {
	    return pendingQueue.poll();
	}
    }

    public void cancelRequest(Uri uri, int desireWidth, int desireHeight,
	    ScaleType scaleType, ValueCallback<Uri, Bitmap> listener) {

	// Built only to be compared for equality; removal from waitingQueue makes the later decode
	// find no pending request and deliver nothing.
	ImageRequest req = new ImageRequest(uri, desireWidth, desireHeight,
		scaleType, listener);

	synchronized (pendingQueue) {
	    pendingQueue.remove(req);
	    waitingQueue.remove(req);
	}
    }

    public void cancelRequestsFor(ValueCallback<Uri, Bitmap> listener) {
	if (listener == null) {
	    return;
	}

	synchronized (pendingQueue) {
	    // Iterates backwards so removing by index does not shift the items still to be visited;
	    // null entries are pruned too.
	    for (int i = pendingQueue.size() - 1; i >= 0; i--) {
		ImageRequest req = pendingQueue.get(i);
		if ((req == null) || listener.equals(req.getListener())) {
		    pendingQueue.remove(i);
		}
	    }

	    for (int i = waitingQueue.size() - 1; i >= 0; i--) {
		ImageRequest req = waitingQueue.get(i);
		if ((req == null) || listener.equals(req.getListener())) {
		    waitingQueue.remove(i);
		}
	    }
	}
    }

    private void onStreamLoaded(final ImageRequest req,
	    final InputStream stream) {
	Log.v(CACHE_TAG, "onDataLoaded(InputStream)");

	// The stream is closed in finally on the work thread, after decoding, whatever the decode
	// outcome.
	getWorkHandler().post(new Runnable() {

	    @Override
	    public void run() {
		try {
		    decodeStreamRequest(req, stream);
		} finally {
		    IoUtils.closeQuietly(CACHE_TAG, stream);
		}
	    }
	});
    }

    private void onFileLoaded(final ImageRequest req, final File file) {
	Log.v(CACHE_TAG, "onDataLoaded(" + file + ")");

	getWorkHandler().post(new Runnable() {

	    @Override
	    public void run() {
		decodeFileRequest(req, file);
	    }
	});
    }

    private void decodeFileRequest(ImageRequest req, File file) {
	if (req == null) {
	    return;
	}

	// Continues only if the request was still waiting; a cancelled or timed-out request is dropped
	// without any callback.
	if (null != removePending(req)) {
	    ThumbnailSource loader = loaderFactory.resolve(req.uri);
	    if (loader == null) {
		Log.w(CACHE_TAG, "Not found loader for uri: " + req.uri);
		postResult(req, null);
		return;
	    }

	    String key = loader.normalizeUri(req.uri);
	    CacheEntry<Bitmap> entry = getEntry(key);
	    BitmapEntry bitmapEntry = (entry instanceof BitmapEntry) ? (BitmapEntry) entry
		    : null;

	    // Another request may have filled the cache meanwhile; if that entry is good enough it is
	    // delivered without decoding.
	    if ((bitmapEntry != null) && (bitmapEntry.value != null)
		    && !bitmapEntry.matchesRequest(req)) {
		postResult(req, bitmapEntry.value);
		return;
	    }

	    if (file == null) {
		postResult(req, null);
		return;
	    }

	    // Decode the source size.
	    Options options = new BitmapFactory.Options();
	    // Reads only the dimensions, allocating no pixels, so the sample size can be chosen before
	    // the real decode.
	    options.inJustDecodeBounds = true;
	    try {
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);
	    } catch (OutOfMemoryError e) {
		try {
		    // Passing null trims this cache to half and tells memoryListener, before a garbage
		    // collection and one retry.
		    onCacheTrimmed(null);
		    System.gc();
		    BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		} catch (Throwable ex) {
		    Log.w(CACHE_TAG, "Failed decode bitmap file in preload.", ex);
		    postResult(req, null);
		    return;
		}
	    }

	    int actualHeight = options.outHeight;
	    int actualWidth = options.outWidth;

	    // BitmapFactory reports -1 for the dimensions when the bounds cannot be read.
	    if ((actualWidth < 0) || (actualHeight < 0)) {
		postResult(req, null);
		return;
	    }

	    // Compute the sample size for scaling down.
	    int sampleSize = 1;
	    // With no requested size the image decodes at full resolution.
	    if ((req.width > 0) || (req.height > 0)) {
		sampleSize = computeSampleSize(actualWidth, actualHeight,
			req.width, req.height, req.scaleType);
	    }
	    sampleSize = roundDownToPowerOfTwo(sampleSize);

	    // Estimates decoded bytes; 4000x3000 at sample 4 gives 1000 * 750 * 4 = 3000000 bytes,
	    // above any nativeThreshold, so native allocation is tried.
	    boolean useNativeAlloc = actualWidth / sampleSize
		    * (actualHeight / sampleSize) * BYTES_PER_PIXEL >= nativeThreshold;

	    // initialize bitmap options But inJustDecodeBounds
	    options = new BitmapFactory.Options();
	    options.inSampleSize = sampleSize;
	    options.inInputShareable = true;
	    options.inPurgeable = true;
	    options.inDither = true;
	    if (useNativeAlloc) {
		try {
		    // The field is looked up by reflection; on platforms without it the exception turns
		    // native allocation off.
		    Field field = options.getClass().getField("inNativeAlloc");
		    field.setBoolean(options, true);
		} catch (Exception e) {
		    useNativeAlloc = false;
		}
	    }

	    // Cleared by the decoder when the bitmap is rotated
	    boolean[] nativeAlloc = new boolean[] { useNativeAlloc };
	    Bitmap bitmap = null;
	    try {
		bitmap = decodeWithOrientation(file, options, nativeAlloc);
	    } catch (OutOfMemoryError e) {
		try {
		    onCacheTrimmed(null);
		    System.gc();
		    bitmap = decodeWithOrientation(file, options, nativeAlloc);
		} catch (Throwable ex) {
		    Log.w(CACHE_TAG, "Failed decode bitmap file.", ex);
		    bitmap = null;
		}
	    }
	    // On failure an older cached bitmap is preferred; with none, an entry holding null is
	    // stored and null is delivered, and matchesSize makes the next fetch reload it.
	    if (bitmap == null) {
		if ((null != bitmapEntry)
			&& (null != bitmapEntry.value)) {
		    postResult(req, bitmapEntry.value);
		    return;
		}
	    }

	    bitmapEntry = createEntry(bitmap);
	    Log.v(CACHE_TAG, String.format("Load %s to cache (%d x %d)",
		    req.uri, bitmapEntry.width, bitmapEntry.height));
	    // Native-alloc entries are charged a flat 16 KB in sizeOf rather than their pixel bytes.
	    bitmapEntry.usesNativeAlloc = nativeAlloc[0];
	    bitmapEntry.canSample = loader.isSupported(req, bitmapEntry.width,
		    bitmapEntry.height);
	    bitmapEntry.sampleSize = options.inSampleSize;
	    putEntry(key, bitmapEntry);

	    postResult(req, bitmapEntry.value);

	    // Above three quarters of capacity, memoryListener is told with this as sender, so that
	    // onCacheTrimmed ignores the call when the listener chain comes back here.
	    if ((getSize() > (getMaxSize() * 0.75f)) && memoryListener != null) {
		memoryListener.onCacheTrimmed(this);
	    }
	}
    }
    // Use Bitmap Using EXIF adjust the bitmap orientation
    public static Bitmap decodeWithOrientation(File file, Options options,
	    boolean[] usesNativeAlloc) {
	Bitmap bitmap = BitmapFactory
		.decodeFile(file.getAbsolutePath(), options);
	// Only JPEGs over 10 KB have their EXIF orientation read; an IOException from ExifInterface
	// leaves the unrotated bitmap.
	if (bitmap != null && isLargeJpeg(file)) {
	    try {
		int orientation = new ExifInterface(file.getAbsolutePath())
			.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
		Matrix matrix = null;
		switch (orientation) {
		case ExifInterface.ORIENTATION_ROTATE_90:
		    matrix = new Matrix();
		    matrix.setRotate(90f);
		    break;
		case ExifInterface.ORIENTATION_ROTATE_180:
		    matrix = new Matrix();
		    matrix.setRotate(180f);
		    break;
		case ExifInterface.ORIENTATION_ROTATE_270:
		    matrix = new Matrix();
		    matrix.setRotate(270f);
		    break;
		}
		if (matrix != null) {
		    // createBitmap returns a new, rotated bitmap, so the caller's flag is cleared and
		    // sizeOf then charges the real pixel bytes.
		    bitmap = Bitmap.createBitmap(bitmap, 0, 0,
			    bitmap.getWidth(), bitmap.getHeight(), matrix, true);

		    // can not use native alloc while Using
		    // Bitmap.createBitmap for rotation
		    if (usesNativeAlloc != null && usesNativeAlloc.length > 0) {
			usesNativeAlloc[0] = false;
		    }
		}
	    } catch (IOException e) {

	    }
	}
	return bitmap;
    }

    // Only JPEG files larger than 10KB are checked for EXIF orientation
    private static boolean isLargeJpeg(File file) {
	String name = file.getName().toLowerCase();
	final long LARGE_FILE_SIZE = 10 * 1024;
	// The extension check is case-insensitive because the name is lowercased first.
	return (file.length() > LARGE_FILE_SIZE)
		&& (name.endsWith(".jpg") || name.endsWith(".jpeg"));
    }

    private void decodeStreamRequest(ImageRequest req, InputStream stream) {
	if (req == null) {
	    return;
	}

	if (null != removePending(req)) {
	    ThumbnailSource loader = loaderFactory.resolve(req.uri);
	    if (loader == null) {
		Log.w(CACHE_TAG, "Not found loader for uri: " + req.uri);
		postResult(req, null);
		return;
	    }

	    String key = loader.normalizeUri(req.uri);
	    CacheEntry<Bitmap> entry = getEntry(key);
	    BitmapEntry bitmapEntry = (entry instanceof BitmapEntry) ? (BitmapEntry) entry
		    : null;

	    if ((bitmapEntry != null) && (bitmapEntry.value != null)
		    && !bitmapEntry.matchesRequest(req)) {
		postResult(req, bitmapEntry.value);
		return;
	    }

	    if (stream == null) {
		postResult(req, null);
		return;
	    }

	    boolean useNativeAlloc = false;
	    Options options = null;

	    // Without mark support the bounds pass would consume the stream, so options stays null and
	    // the image is decoded at full size.
	    if (stream.markSupported()) {
		stream.mark(Integer.MAX_VALUE);

		// Decode the source size.
		options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(stream, null, options);

		try {
		    stream.reset();
		} catch (IOException e) {
		    Log.e(CACHE_TAG, "Mark supported Stream failed reset.");
		}

		int actualHeight = options.outHeight;
		int actualWidth = options.outWidth;

		if ((actualWidth < 0) || (actualHeight < 0)) {
		    postResult(req, null);
		    return;
		}

		// Compute the sample size for scaling down.
		int sampleSize = 1;
		if ((req.width > 0) || (req.height > 0)) {
		    sampleSize = computeSampleSize(actualWidth, actualHeight,
			    req.width, req.height, req.scaleType);
		}
		sampleSize = roundDownToPowerOfTwo(sampleSize);

		useNativeAlloc = actualWidth / sampleSize
			* (actualHeight / sampleSize) * BYTES_PER_PIXEL >= nativeThreshold;

		// initialize bitmap options
		options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		options.inInputShareable = true;
		options.inPurgeable = true;

		// inNativeAlloc is a hidden field, set through reflection
		if (useNativeAlloc) {
		    try {
			Field field = options.getClass().getField(
				"inNativeAlloc");
			field.setBoolean(options, true);
		    } catch (Exception e) {
			useNativeAlloc = false;
		    }
		}
	    }

	    Bitmap bitmap = null;
	    try {
		// A null options means default decoding, recorded below as sample size 1.
		bitmap = BitmapFactory.decodeStream(stream, null, options);
	    } catch (OutOfMemoryError e) {
		try {
		    onCacheTrimmed(null);
		    System.gc();
		    // The retry needs a rewind, so on an unmarkable stream an OutOfMemoryError leaves
		    // bitmap null.
		    if (stream.markSupported()) {
			stream.reset();
			bitmap = BitmapFactory.decodeStream(stream, null,
				options);
		    }
		} catch (Throwable ex) {
		    Log.w(CACHE_TAG, "Failed decode bitmap file.", ex);
		    bitmap = null;
		}
	    }
	    if (bitmap == null) {
		postResult(req, null);
		return;
	    }

	    bitmapEntry = createEntry(bitmap);
	    Log.v(CACHE_TAG, String.format("Load %s to cache (%d x %d)",
		    req.uri, bitmapEntry.width, bitmapEntry.height));
	    bitmapEntry.usesNativeAlloc = useNativeAlloc;
	    bitmapEntry.canSample = loader.isSupported(req, bitmapEntry.width,
		    bitmapEntry.height);
	    // Unlike the file path, a failed stream decode is not replaced by an older cached bitmap.
	    bitmapEntry.sampleSize = (options != null) ? options.inSampleSize
		    : 1;
	    putEntry(key, bitmapEntry);

	    postResult(req, bitmapEntry.value);

	    if ((getSize() > (getMaxSize() * 0.75f)) && memoryListener != null) {
		memoryListener.onCacheTrimmed(this);
	    }
	}
    }

    /**
     * Gives the largest power of two not above the input, because the decoder rounds sample sizes
     * to powers of two: 6 climbs 1, 2, 4, 8, stops at 8 and returns 4; inputs below 1 return 0.
     */
    public static int roundDownToPowerOfTwo(int sampleSize) {
	int powerOfTwo = 1;
	while (powerOfTwo <= sampleSize) {
	    powerOfTwo = powerOfTwo << 1;
	}
	return powerOfTwo >> 1;
    }

    /**
     * Requests without a listener are skipped here, so nothing is posted for them.
     */
    private void postResult(final ImageRequest req, final Bitmap bitmap) {
	if ((req == null) || (req.getListener() == null)) {
	    return;
	}

	mainHandler.post(new Runnable() {
	    @Override
	    public void run() {
		deliverResult(req, bitmap);
	    }
	});
    }

    /**
     * Exceptions thrown by a listener are logged, so they do not escape the main-thread Runnable.
     */
    private static void deliverResult(ImageRequest req, Bitmap bitmap) {
	ValueCallback<Uri, Bitmap> cb = (req == null) ? null : req
		.getListener();
	if (cb == null) {
	    return;
	}

	try {
	    cb.onResult(req.uri, bitmap);
	} catch (Exception e) {
	    Log.e(CACHE_TAG, "Meet Exception when notify listener", e);
	}
    }

    /**
     * Returns the integer down-scale factor before power-of-two rounding; with desired sizes of 0
     * or less a dimension is ignored.
     */
    public static int computeSampleSize(int actualWidth, int actualHeight,
	    int desireWidth, int desireHeight, ScaleType scaleType) {
	int sampleSize;
	switch (scaleType) {
	case FIT_XY:
	case CENTER_CROP: {
	    // better return as the maximum scale needed.
	    float widthScale = (desireWidth > 0) ? ((float) actualWidth / (float) desireWidth)
		    : Float.MAX_VALUE;
	    float heightScale = (desireHeight > 0) ? ((float) actualHeight / (float) desireHeight)
		    : Float.MAX_VALUE;
	    // Cropping fills both sides, so the smaller ratio keeps both dimensions at least the
	    // target: 4000x3000 into 500x500 gives min(8, 6) = 6, rounded later to 4.
	    sampleSize = (int) Math.min(widthScale, heightScale);
	    sampleSize = Math.max(1, sampleSize);
	    break;
	}
	case MATRIX:
	case CENTER: {
	    sampleSize = 1;
	    break;
	}
	default: { // FIT_CENTER, FIT_START, FIT_END
	    // better return as the minimum scale needed.
	    float widthScale = (desireWidth > 0) ? ((float) actualWidth / (float) desireWidth)
		    : 1;
	    float heightScale = (desireHeight > 0) ? ((float) actualHeight / (float) desireHeight)
		    : 1;
	    // Fitting needs only the larger ratio: the same 4000x3000 into 500x500 gives max(8, 6) =
	    // 8.
	    sampleSize = (int) Math.max(widthScale, heightScale);
	    sampleSize = Math.max(1, sampleSize);
	}
	}

	return sampleSize;
    }

    /**
     * Records the decoded dimensions; a null bitmap leaves width and height at -1.
     */
    @Override
    protected BitmapEntry createEntry(Bitmap bitmap) {
	BitmapEntry entry = new BitmapEntry();
	if (bitmap != null) {
	    entry.setValue(bitmap);
	    entry.width = bitmap.getWidth();
	    entry.height = bitmap.getHeight();
	}
	return entry;
    }

    /**
     * Sizing using bitmap memory size.
     * 
     * @see ObjectLruCache#sizeOf(Object, CacheEntry)
     */
    @Override
    protected int sizeOf(String key, CacheEntry<Bitmap> value) {
	// Native-allocated bitmaps cost a flat 16 KB; otherwise the cost is row bytes times height, so
	// 1000x750 at 4000 row bytes costs 3000000.
	if (((BitmapEntry) value).usesNativeAlloc) {
	    // Assume native alloc 's cost is about 16KB
	    return 16 * 1024;
	}

	Bitmap bitmap = (value == null) ? null : value.value;
	if (bitmap == null) {
	    return 0;
	}

	int bytesPerRow = bitmap.getRowBytes();
	int bytesTotal = bitmap.getHeight() * bytesPerRow;

	return bytesTotal;
    }

    /**
     * On HONEYCOMB and later a memory class of 128 gives max(16 MB, min(96 MB, 64 MB)) = 64 MB;
     * between ECLAIR and HONEYCOMB a memory class of 24 gives max(3 MB, min(12 MB, 8 MB)) = 8 MB.
     */
    public static int computeCacheSize(Context ctx) {
	ActivityManager am = (ActivityManager) ctx
		.getSystemService(Context.ACTIVITY_SERVICE);

	int size;
	int sdk = SdkVersion.getSdkInt();
	if (sdk >= Build.VERSION_CODES.HONEYCOMB) {
	    int mem = MemoryClassUtil.getMemoryClassCompat(am, ctx);
	    mem *= ONE_MB;
	    size = Math.max(mem / 8, ONE_MB);
	    size = Math.max(size, Math.min(mem / 4 * 3, SIXTY_FOUR_MB));
	} else if (sdk >= Build.VERSION_CODES.ECLAIR) {
	    int mem = am.getMemoryClass();
	    mem *= ONE_MB;
	    size = Math.max(mem / 8, ONE_MB);
	    size = Math.max(size, Math.min(mem / 2, EIGHT_MB));
	} else {
	    size = EIGHT_MB;
	}

	Log.d(CACHE_TAG, "ImageCache MaxSize set to " + size);

	return size;
    }

    private Handler getWorkHandler() {
	if (workHandler == null) {
	    if ((workThread == null) || !workThread.isAlive()) {
		workThread = new HandlerThread("Image cache Thread");
		workThread.start();
	    }
	    // The thread is created lazily, on first use, and restarted if it has died; this object
	    // handles its messages through handleMessage.
	    workHandler = new Handler(workThread.getLooper(), this);
	}
	return workHandler;
    }

    public void setMemoryListener(CacheTrimListener listener) {
	memoryListener = listener;
    }

    @Override
    public void onCacheTrimmed(CacheTrimListener sender) {
	// Ignoring itself as sender stops the notification from circling back through chained
	// listeners.
	if (sender == this) {
	    // Don't respond self.
	    return;
	}

	Log.i(CACHE_TAG, "Low memory to free cache");
	// Halves the smaller of the current and maximum size: a cache holding 40 MB is trimmed to 20
	// MB.
	trimToSize(Math.min(getMaxSize(), getSize()) >> 1);

	if (memoryListener != null) {
	    if (sender == null) {
		sender = this;
	    }
	    memoryListener.onCacheTrimmed(sender);
	}
    }

    public void onTrimMemory(int level) {
	// At TRIM_MEMORY_MODERATE or higher the cache is emptied rather than halved.
	if (level >= ComponentCallbacks2.TRIM_MEMORY_MODERATE) {
	    Log.i(CACHE_TAG, "Trim memory to free cache");
	    evictAll();
	}
    }

    private synchronized AsyncTask<Void, Void, Void> acquireTask() {
	try {
	    // Blocks the work thread, and so its queued decodes and timeouts, until a running task
	    // finishes; an interrupt only logs and the count is still raised.
	    while (runningTasks > MAX_TASKS) {
		wait();
	    }
	} catch (InterruptedException e) {
	    Log.w(CACHE_TAG, "ImageCache Background thread Interrupted.", e);
	}
	runningTasks++;
	return new AsyncTask<Void, Void, Void>() {

	    @Override
	    protected Void doInBackground(Void... params) {
		try {
		    processNextRequest();
		} finally {
		    // The decrement sits in finally, so a failing request still frees its slot and wakes
		    // the blocked work thread.
		    synchronized (ImageCache.this) {
			runningTasks--;
			ImageCache.this.notifyAll();
		    }
		}

		return null;
	    }

	};
    }

    /**
     * Returns false for unknown codes so the Handler can fall back to its own handling.
     */
    @Override
    public boolean handleMessage(Message msg) {
	boolean result = true;

	switch (msg.what) {
	case MSG_LOAD: {
	    runNextTask();
	    break;
	}

	case MSG_TIMEOUT: {
	    expireTimedOutRequests();
	    break;
	}

	default: {
	    result = false;
	}
	}

	return result;
    }

    private void runNextTask() {
	synchronized (pendingQueue) {
	    if (pendingQueue.isEmpty()) {
		return;
	    }
	}

	// One task is started per MSG_LOAD, and each task processes exactly one request.
	AsyncTask<Void, Void, Void> task = acquireTask();
	if (task != null) {
	    task.execute();
	}
    }

    private void processNextRequest() {

	ImageRequest req = dequeueRequest();
	if (req == null) {
	    return;
	}

	// Reuse is disabled so a cached bitmap counts only if it is already large enough.
	Bitmap bitmap = getBitmap(req.uri, req.width, req.height, req.scaleType,
		false);
	if (bitmap != null) {
	    postResult(req, bitmap);
	    return;
	}

	ThumbnailSource loader = loaderFactory.resolve(req.uri);
	if (loader == null) {
	    Log.w(CACHE_TAG, "Not found loader for uri: " + req.uri);
	    postResult(req, null);

	} else if (loader instanceof ThumbnailLoader) {
	    ThumbnailLoader fileLoader = (ThumbnailLoader) loader;

	    // The request must be in waitingQueue before the loader is called, because its callback
	    // may arrive at once and removePending would otherwise fail.
	    moveToPending(req);

	    fileLoader.resolveFile(req, fileListener);

	} else if (loader instanceof StreamFetcher) {
	    StreamFetcher streamLoader = (StreamFetcher) loader;

	    moveToPending(req);

	    streamLoader.loadStream(req, streamListener);

	} else {
	    postResult(req, null);
	}
    }

    private void moveToPending(ImageRequest req) {
	if (req == null) {
	    return;
	}

	synchronized (pendingQueue) {
	    // Stamping and appending under one lock keeps waitingQueue ordered by elapsed time, which
	    // expireTimedOutRequests relies on.
	    req.index = SystemClock.elapsedRealtime();
	    pendingQueue.remove(req);
	    waitingQueue.addLast(req);
	}

	if (timeoutMillis > 0) {
	    getWorkHandler().sendMessageDelayed(
		    Message.obtain(null, MSG_TIMEOUT), timeoutMillis);
	}
    }

    private void expireTimedOutRequests() {
	if (timeoutMillis <= 0) {
	    // No timeout
	    return;
	}

	long curTime = SystemClock.elapsedRealtime();
	// With a 5000 ms timeout at time 100000, requests stamped at or before 95000 expire; the scan
	// stops at the first newer one.
	long timeoutTime = curTime - timeoutMillis;

	synchronized (pendingQueue) {
	    while (!waitingQueue.isEmpty()
		    && (waitingQueue.getFirst().index <= timeoutTime)) {

		ImageRequest req = waitingQueue.removeFirst();

		Log.w(CACHE_TAG,
			String.format("Request timeout: %s, %d(ms)", req,
				curTime - req.index));

		postResult(req, null);
	    }
	}
    }

    private boolean isPending(ImageRequest req) {
	if (req == null) {
	    return false;
	}

	synchronized (pendingQueue) {
	    // Only waitingQueue is checked, so a request still in pendingQueue does not count here.
	    return waitingQueue.contains(req);
	}
    }

    private ImageRequest removePending(ImageRequest req) {
	if (req == null) {
	    return null;
	}
	synchronized (pendingQueue) {
	    return waitingQueue.remove(req) ? req : null;
	}
    }

    public static class BitmapEntry extends CacheEntry<Bitmap> implements
	    Cloneable {
	/**
	 * Dimensions of the decoded bitmap and the sample size used; -1 means unset.
	 */
	public int width = -1;
	public int height = -1;
	public int sampleSize = -1;
	public boolean canSample = true;
	public boolean usesNativeAlloc = false;

	@Override
	protected Object clone() throws CloneNotSupportedException {
	    // The copy shares the same Bitmap object, with only the metadata copied.
	    return copy();
	}

	public void copyFrom(BitmapEntry other) {
	    this.value = other.value;
	    this.width = other.width;
	    this.height = other.height;
	    this.canSample = other.canSample;
	    this.sampleSize = other.sampleSize;
	    this.usesNativeAlloc = other.usesNativeAlloc;
	}

	protected BitmapEntry copy() {
	    BitmapEntry entry = new BitmapEntry();
	    entry.copyFrom(this);

	    return entry;
	}

	public boolean matchesRequest(ImageRequest req) {
	    return (req == null) ? false : matchesSize(req.width, req.height,
		    req.scaleType);
	}

	/**
	 * Returns true when this entry cannot serve the requested size and
	 * must be reloaded.
	 */
	public boolean matchesSize(int width, int height, ScaleType scaleType) {
	    if (value == null) {
		// A null value always needs loading
		return true;
	    }

	    // A true result means reload. Full-resolution sampleable bitmaps, requests with no size,
	    // and cached bitmaps at least as large in both dimensions are all good enough.
	    if ((canSample && (sampleSize == 1))
		    || ((width < 1) && (height < 1))
		    || ((this.width >= width) && (this.height >= height))) {
		// Cached bitmap is good enough
		return false;
	    }

	    switch (scaleType) {
	    case MATRIX:
	    case CENTER: {
		// These scale types do not scale the bitmap down to fit, so only an unsampled bitmap is
		// kept.
		if (sampleSize <= 1) {
		    return false;
		}
		break;
	    }

	    case FIT_XY:
	    case CENTER_CROP: {
		if ((this.width >= width) && (this.height >= height)) {
		    return false;
		}
		break;
	    }

	    default: {
		// A fit scales uniformly, so one large-enough dimension suffices: a cached 500x250 serves
		// a 400x400 request.
		if (((width >= 1) && (this.width >= width))
			|| ((height >= 1) && (this.height >= height))) {
		    return false;
		}
	    }
	    }

	    return true;
	}
    }

    public static abstract class DrawableListener implements
	    ValueCallback<Uri, Bitmap> {
	private final Context context;

	public DrawableListener(Context ctx) {
	    this.context = ctx;
	}

	public abstract void onDrawable(Uri uri, Drawable drawable);

	@Override
	public final void onResult(Uri value, Bitmap something) {
	    // A null bitmap is passed on as a null Drawable, so onDrawable must handle null.
	    onDrawable(value, (something == null) ? null
		    : new BitmapDrawable(context.getResources(), something));
	}
    }
}
