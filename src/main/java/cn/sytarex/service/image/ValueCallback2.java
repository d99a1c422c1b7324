package cn.sytarex.service.image;

/**
 * ImageRequest holds this callback weakly, so callers must keep their own reference until it
 * fires.
 */
public interface ValueCallback2<K, V> {
    void onResult(K key, V value);
}
