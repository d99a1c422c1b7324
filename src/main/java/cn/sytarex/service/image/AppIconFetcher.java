package cn.sytarex.service.image;

import android.content.UriMatcher;
import android.net.Uri;
import android.util.Log;

import java.io.File;

public class AppIconFetcher implements ThumbnailLoader {

  static private final String TAG = "AppIconLoader";

  private static final Uri BASE_URI = Uri.parse("content://AppIconLoader");
  static private final String QUERY_PACKAGE = "package";

  @Override
  public String getScheme() {
    // Resolves to "content", the scheme this source is routed under.
    return BASE_URI.getScheme();
  }

  public Uri buildPackageUri(String packagename) {
    return BASE_URI.buildUpon().appendQueryParameter(QUERY_PACKAGE, packagename).build();
  }

  @Override
  public String normalizeUri(Uri uri) {
    if (uri == null) {
      return null;
    }
    String packageName = uri.isHierarchical() ? uri.getQueryParameter(QUERY_PACKAGE) : null;
    Uri.Builder builder = uri.buildUpon().query(null)//
        .fragment(null);
    if (packageName != null) {
      builder.appendQueryParameter(QUERY_PACKAGE, packageName);
    }
    return builder.build().toString();
  }

  @Override
  public int registerUris(UriMatcher matcher, int code) {
    String authority = BASE_URI.getAuthority();
    StringBuilder appendSegment = new StringBuilder("*");
    // 所有路径共用一个code，最多支持256个分段
    for (int i = 0; i <= 255; i++) {
      matcher.addURI(authority, appendSegment.toString(), code);
      appendSegment.append("/*");
    }

    return 1;
  }

  @Override
  public boolean isSupported(ImageRequest request, int width, int height) {
    return true;
  }

  @Override
  public void resolveFile(ImageRequest request, ValueCallback<ImageRequest, File> cb) {
    if (cb != null) {
      File fromPath = new File(request == null ? null : request.uri == null ? null : request.uri //
          .getPath());
      // The callback gets null unless the path is an existing regular file.
      if (fromPath.isFile() && fromPath.exists()) {
        cb.onResult(request, fromPath);
      } else {
        Log.w(TAG, "File not exist: " + fromPath);
        cb.onResult(request, null);
      }
    }
  }

  @Override
  public boolean isSyncOnly() {
    return false;
  }

  @Override
  public ThumbnailDecoder.BitmapEntry decodeThumbnail(File file, ImageRequest request) {
    ThumbnailDecoder.BitmapEntry bmpEntry = new ThumbnailDecoder.BitmapEntry();
    String packageName = request.uri.getQueryParameter(QUERY_PACKAGE);
    return bmpEntry;
  }
}
