package cn.sytarex.service.image;

/**
 * Holds the entry type that a ThumbnailLoader's decodeThumbnail may return.
 */
public final class ThumbnailDecoder {

    /**
     * A decoded thumbnail; an ImageCache.BitmapEntry, so it fits the ThumbnailLoader contract.
     */
    public static class BitmapEntry extends ImageCache.BitmapEntry {
    }

    private ThumbnailDecoder() {
    }
}
