/*
 * Checks the ImageCache image service. The application hands out one shared instance, and
 * fetchBitmap returns null at once and later delivers a decoded bitmap to its listener on the main
 * looper. Results are then kept in memory, and a full cache evicts the least recently used entry.
 * Test images are blank PNGs drawn with the JVM's ImageIO and written to the app's cache
 * directory; SytarexServiceTest reuses png and fetch for network URIs.
 */
package cn.sytarex.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView.ScaleType;

import cn.sytarex.service.image.ImageCache;
import cn.sytarex.service.image.ValueCallback;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import cybemex.project.AppTestRunner;

@RunWith(AppTestRunner.class)
public class ImageCacheTest {

    private static ValueCallback<Uri, Bitmap> listener;

    /**
     * Encodes a blank ARGB image of the given size as PNG bytes, which SytarexServiceTest also
     * serves over HTTP.
     */
    static byte[] png(int width, int height) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB), "png", out);
        return out.toByteArray();
    }

    static File pngFile(String name, int width, int height) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png(width, height));
        }
        return file;
    }

    /**
     * Asks the cache for the uri and runs the main looper (where results are delivered) until the
     * listener has the answer; returns the null the cache gives at first, then the bitmap.
     */
    static List<Bitmap> fetch(ImageCache cache, Uri uri) throws InterruptedException {
        final List<Bitmap> got = new ArrayList<>();
        // the request holds its listener weakly: the field keeps it alive until the answer is in
        listener = new ValueCallback<Uri, Bitmap>() {
            @Override
            public void onResult(Uri value, Bitmap bitmap) {
                got.add(bitmap);
            }
        };
        // The first element is fetchBitmap's direct return value, and the second comes from the
        // listener.
        got.add(cache.fetchBitmap(uri, 0, 0, ScaleType.FIT_CENTER, listener));
        long end = System.currentTimeMillis() + 10000;
        while (got.size() < 2 && System.currentTimeMillis() < end) {
            // Deliveries are posted to the main looper, so it must be idled repeatedly; after ten
            // seconds the loop gives up and the size assertion fails.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(2, got.size());
        return got;
    }

    @Test
    public void imageCacheServiceDecodesFilesAndAppIconPathsAndKeepsThemInMemory() throws Exception {
        SytarexApplication app = (SytarexApplication) RuntimeEnvironment.getApplication();
        ImageCache cache = (ImageCache) app.getSystemService(ImageCache.SERVICE_TAG);
        // The same object comes back on every lookup of the service tag.
        assertSame(cache, app.getSystemService(ImageCache.SERVICE_TAG));

        Uri file = Uri.fromFile(pngFile("photo.png", 40, 30));
        List<Bitmap> got = fetch(cache, file);
        assertNull(got.get(0));
        assertEquals(40, got.get(1).getWidth());
        assertEquals(30, got.get(1).getHeight());
        // A later synchronous load of the same uri and size returns the very same object from
        // memory.
        assertSame(got.get(1), cache.loadBitmap(file, 0, 0, ScaleType.FIT_CENTER));

        // An AppIconLoader uri carries a file path plus the package as a query parameter, and the
        // 16 by 16 file at that path is what gets decoded.
        Uri icon = Uri.parse("content://AppIconLoader" + pngFile("icon.png", 16, 16).getPath())
                .buildUpon().appendQueryParameter("package", app.getPackageName()).build();
        assertEquals(16, fetch(cache, icon).get(1).getWidth());

        // A missing file is answered with null instead of a bitmap.
        assertNull(fetch(cache, Uri.fromFile(new File(app.getCacheDir(), "missing.png"))).get(1));
    }

    @Test
    public void fullCacheEvictsTheLeastRecentlyUsedBitmaps() {
        ImageCache cache = new ImageCache(RuntimeEnvironment.getApplication());
        // each bitmap takes 40% of the cache
        int side = (int) Math.sqrt(cache.getMaxSize() * 0.4 / 4);
        cache.put("a", Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888));
        cache.put("b", Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888));
        // Reading a makes it the most recently used entry, so b is now the oldest.
        assertNotNull(cache.get("a"));
        cache.put("c", Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888));
        // Two bitmaps fill about 80%, so the third goes past the limit and evicts b, the least
        // recently used, while a and c remain.
        assertNull(cache.get("b"));
        assertNotNull(cache.get("a"));
        assertNotNull(cache.get("c"));
    }
}
