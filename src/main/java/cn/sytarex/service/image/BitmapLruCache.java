/*
 * An LRU cache whose budget is counted in bytes of stored image data. Each entry may also hold a
 * decoded bitmap through a soft reference.
 */
package cn.sytarex.service.image;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import java.lang.ref.SoftReference;

public class BitmapLruCache extends LruCache<Object, BitmapLruCache.BitmapEntry> {
    public BitmapLruCache(int maxSize) {
        super(maxSize);
    }

    protected int entrySize(Object key, BitmapEntry entry) {
        return entry.getSize();
    }

    @Override
    public void trimToSize(int maxSize) {
        super.trimToSize(maxSize);
    }

    public static class BitmapEntry {
        final byte[] data;

        /**
         * The garbage collector may clear this bitmap under memory pressure, while the data bytes
         * stay held by the entry.
         */
        SoftReference<Bitmap> bitmapRef;

        public BitmapEntry(byte[] data) {
            this.data = data;
        }

        public int getSize() {
            return data == null ? 0 : data.length;
        }
    }

    /**
     * Routes through entrySize: an entry with null data counts as 0, and a 40000-byte array counts
     * as 40000.
     */
    @Override
    protected int sizeOf(Object key, BitmapEntry item) {
        return entrySize(key, item);
    }
}
