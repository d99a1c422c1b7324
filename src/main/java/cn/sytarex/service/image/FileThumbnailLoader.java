package cn.sytarex.service.image;

import android.content.UriMatcher;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileThumbnailLoader implements ThumbnailLoader{
	private static final String LOG_TAG = "FileThumbLoader";
	/**
	 * Only the scheme and authority of this URI are used, to register and report what this loader
	 * serves.
	 */
	private static final Uri ROOT_URI = Uri.fromFile(new File("/"));

	public static final Matcher VIDEO_FILE_MATCHER = Pattern.compile(
			"^.*\\.(3g2|3gp|3gpp|3gpp2|asf|asx|avi|dif|dl|dv|fli|lsf|lsx|m4v|mkv|mng|mov|movie|mp4|mpe|mpeg|mpg|mxu|qt|ts|vob|vod|webm|wm|wmv|wmx|wvx)",
							Pattern.CASE_INSENSITIVE).matcher("");

	@Override
	public String getScheme() {
		return ROOT_URI.getScheme();
	}

	@Override
	public String normalizeUri(Uri uri) {
		String result = null;
		if (uri != null) {
			result = uri.buildUpon().query(null).fragment(null).build()
					.toString();
		}
		return result;
	}

	@Override
	public int registerUris(UriMatcher matcher, int mcode) {
		int code = mcode;
		String authority = ROOT_URI.getAuthority();
		StringBuilder buffer = new StringBuilder("*");
		// A "*" pattern matches a single segment, so paths of 1 to 256 segments are registered,
		// all under one code. That is why the method returns 1.
		for (int i = 0; i <= 255; ++i) {
			matcher.addURI(authority, buffer.toString(), code);
			buffer.append("/*");
		}
		return 1;
	}

	@Override
	public boolean isSupported(ImageRequest request, int width, int height) {
		return true;
	}

	@Override
	public void resolveFile(ImageRequest request,
			ValueCallback<ImageRequest, File> callback) {
		if (callback != null) {
			Uri uri = request == null ? null : request.uri;
			String path = uri == null ? null : uri.getPath();
			File file = path == null ? null : new File(path);
			// The callback always runs, with a null file when the path is missing or is not a
			// regular file.
			boolean valid = file != null && file.isFile() && file.exists();
			if (valid) {
				callback.onResult(request, file);
			} else {
				Log.w(LOG_TAG, "File not exist: " + file);
				callback.onResult(request, null);
			}
		}

	}

	@Override
	public boolean isSyncOnly() {
		return false;
	}

	@Override
	public ImageCache.BitmapEntry decodeThumbnail(File file, ImageRequest request) {
		ImageCache.BitmapEntry res = null;
		// The shared Matcher keeps state, so reset and match must not interleave between threads.
		synchronized (VIDEO_FILE_MATCHER) {
			// Files that are not videos give null; a video whose frame can't be read gives an
			// entry with no bitmap.
			if (file != null && request != null
					&& VIDEO_FILE_MATCHER.reset(file.getName()).matches()) {
				res = new ImageCache.BitmapEntry();
				Bitmap bitmap = extractVideoFrame(file.getAbsolutePath());
				Bitmap scaledBitmap = null;
				if(bitmap != null) {
					int originalWidth = bitmap.getWidth();
					int originalHeight = bitmap.getHeight();

					int requestedWidth = request.width;
					int requestedHeight = request.height;

					int sampleSize;
					if (requestedWidth <= 0 && requestedHeight <= 0) {
						sampleSize = 1;
					} else {
						sampleSize = ImageCache.computeSampleSize(originalWidth,
								originalHeight, requestedWidth, requestedHeight,
								request.scaleType);
					}

					sampleSize = ImageCache.roundDownToPowerOfTwo(sampleSize);

					if (sampleSize > 1) {
						// Example: a 1920x1080 frame with sample size 4 is scaled to 480x270, and
						// the full frame is recycled.
						int finalWidth = originalWidth / sampleSize;
						int finalHeight = originalHeight / sampleSize;
						scaledBitmap = Bitmap.createScaledBitmap(bitmap,
								finalWidth, finalHeight, true);
						bitmap.recycle();
					} else {
						scaledBitmap = bitmap;
					}
					res.setValue(scaledBitmap);
					res.width = scaledBitmap.getWidth();
					res.height = scaledBitmap.getHeight();
					res.usesNativeAlloc = false;
					res.canSample = sampleSize > 1;
					res.sampleSize = sampleSize;
				}
			}
		}
		return res;
	}

	private Bitmap extractVideoFrame(String uri) {
		Object mreader = null;
		Class<?> mclass = null;
		Bitmap bitmap = null;
		try {
			// The retriever is reached by reflection, and the method used depends on the SDK
			// level.
			mclass = Class.forName("android.media.MediaMetadataRetriever");
			try {
				mreader = mclass.newInstance();
			} catch (InstantiationException e) {
				return null;
			}
			mclass.getMethod("setDataSource", String.class).invoke(mreader,
					uri);
			if (Build.VERSION.SDK_INT <= 9) {
				bitmap = (Bitmap) mclass.getMethod("captureFrame").invoke(
						mreader);
			} else {
				final byte[] art = (byte[]) mclass.getMethod(
						"getEmbeddedPicture").invoke(mreader);
				// Embedded artwork is used when it decodes; otherwise a frame is taken from the
				// video.
				if (art != null) {
					bitmap = BitmapFactory.decodeByteArray(art, 0, art.length);
					if (bitmap != null) {
						return bitmap;
					}
				}
				bitmap = (Bitmap) mclass.getMethod("getFrameAtTime").invoke(
						mreader);
			}
		} catch (Exception e) {
			Log.w(LOG_TAG, "getVideoThumbnail", e);
		} finally {
			try {
				// release is always attempted; any failure there is ignored.
				mclass.getMethod("release").invoke(mreader);
			} catch (Exception e) {
			}
		}

		return bitmap;
	}

}
