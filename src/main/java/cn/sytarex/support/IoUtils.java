package cn.sytarex.support;

import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import java.io.Closeable;
import java.io.IOException;
import java.net.SocketException;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * Close Stream or Cursor or Descriptor quietly.
 *
 * <p>A null represent the source is already closed.
 */
public class IoUtils {
    /**
     * Close the cursor that passed in, if it's not null. And catch the
     * exception that would occurs on close, then ignore it.
     *
     * @param tag Tag for log. If empty or null, ignore logcat.
     * @param cursor The Cursor object to close.
     */
    public static void closeCursor(String tag, Cursor cursor) {
        if (cursor != null) {
            try {
                // Any Throwable from close is swallowed here, not just IOException.
                cursor.close();
            } catch (Throwable th) {
                // An empty or null tag keeps the failure silent.
                if (!TextUtils.isEmpty(tag)) {
                    Log.w(tag, "Error on close.", th);
                }
            }
        }
    }

    /**
     * Close the descriptor that passed in, if it's not null. And catch the
     * exception that would occurs on close, then ignore it.
     *
     * @param tag Tag for log. If empty or null, ignore logcat.
     * @param descriptor The AssetFileDescriptor object to close.
     */
    public static void closeDescriptor(String tag, AssetFileDescriptor descriptor) {
        if (descriptor != null) {
            try {
                // Only IOException is caught, so a runtime exception from close reaches the
                // caller.
                descriptor.close();
            } catch (IOException e) {
                if (!TextUtils.isEmpty(tag)) {
                    Log.w(tag, "Error on close.", e);
                }
            }
        }
    }

    /**
     * Close the stream that passed in, if it's not null. And catch the
     * exception that would occurs on close, then ignore it.
     *
     * @param tag Tag for log. If empty or null, ignore logcat.
     * @param stream The Closeable object to close.
     */
    public static void closeQuietly(String tag, Closeable stream) {
        if (stream != null) {
            try {
                // Only IOException is caught, so a runtime exception from close reaches the
                // caller.
                stream.close();
            } catch (IOException e) {
                if (!TextUtils.isEmpty(tag)) {
                    Log.w(tag, "Error on close.", e);
                }
            }
        }
    }

    /**
     * Abort request on Http client, if it's not null. Any error on abort
     * is ignored.
     *
     * @param tag Tag for log. If empty or null, ignore logcat.
     * @param request The HttpRequestBase object to abort.
     */
    public static void abortRequest(String tag, HttpRequestBase request) {
        try {
            // The null check sits inside the try, and any Throwable from abort, including an
            // Error, is swallowed.
            if (request != null) {
                request.abort();
            }
        } catch (Throwable e) {
            if (!TextUtils.isEmpty(tag)) {
                Log.w(tag, "Error on abort.", e);
            }
        }
    }

    /**
     * Close the entity that got from respond, ensure all the resource
     * closed.
     *
     * @param tag Tag for log. If empty or null, ignore logcat.
     * @param entity The HttpEntity need to cleanup.
     */
    public static void consumeEntity(String tag, HttpEntity entity) {
        try {
            if (entity != null) {
                // Reads and discards any remaining body so the underlying connection can be
                // released.
                entity.consumeContent();
            }
        } catch (SocketException e) {
            // A SocketException on consume means the connection failed
            // or was reset. Ignore this exception.
        } catch (Throwable th) {
            if (!TextUtils.isEmpty(tag)) {
                Log.w(tag, "Error on consumeContent.", th);
            }
        }
    }
}
