/*
 * Receives an asynchronous result together with the key it belongs to.
 */
package cn.sytarex.service.image;

public interface ValueCallback<K, V> {
    void onResult(K key, V value);
}
