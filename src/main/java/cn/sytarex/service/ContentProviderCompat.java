/*
 * Lets callers reach a provider's call() on platforms whose ContentResolver lacks it, by packing
 * the method name, argument and Bundle into ContentValues and sending them through insert(). The
 * static block looks up ContentResolver.call by reflection once. callWithFallback tries that
 * method and falls back to insert(). On the provider side, insert() sends URIs accepted by
 * isCallUri back into call() and all others to insertInternal. Bundles cross as marshalled Parcel
 * bytes.
 */
package cn.sytarex.service;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * a compat class for support call() of ContentProvider where ContentResolver.call() is unavailable.
 * Simulate call() by insert() of ContentProvider.
 */
public abstract class ContentProviderCompat extends ContentProvider {
    private static final String TAG = "ContentProviderCompat";

    private static final String METHOD_KEY = "call_method";
    private static final String ARG_KEY = "call_arg";
    private static final String BUNDLE_KEY = "call_bundle";

    /**
     * Null when ContentResolver has no public call(Uri, String, String, Bundle), which makes every
     * callWithFallback take the insert() path.
     */
    private static final Method callMethod;
    static {
        Method method = null;
        try {
            method = ContentResolver.class.getMethod("call",
                Uri.class, String.class, String.class, Bundle.class);
        } catch (Exception e) {
        }

        callMethod = method;
    }

    /**
     * Defaults to false, so until a subclass overrides this, every insert, even one built by
     * callWithFallback, goes to insertInternal.
     */
    protected boolean isCallUri(Uri uri) {
        return false;
    }

    @Override
    public final Uri insert(Uri url, ContentValues values) {
        // The value that call() returns is dropped, since insert() can only return a Uri, and null
        // is returned here.
        if (isCallUri(url)) {
            call(values.getAsString(METHOD_KEY),
                values.getAsString(ARG_KEY),
                bytesToBundle(values.getAsByteArray(BUNDLE_KEY)));
            return null;
        }

        return insertInternal(url, values);
    }

    public abstract Uri insertInternal(Uri url, ContentValues values);

    /*
    override this method, simulate the call() of ContentProvider
    also receives the calls simulated through insert()
    */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        return null;
    }

    public static Bundle callWithFallback(ContentResolver resolver, Uri uri,
            String method, String arg, Bundle extras) {

        boolean callSuccessfully = false;
        try {
            if (callMethod != null) {
                // The invoke result is discarded. If the reflected call throws, the flag stays
                // false and the insert fallback runs.
                callMethod.invoke(resolver, uri, method, arg, extras);
                callSuccessfully = true;
            }
        } catch (Throwable e) {
            Log.w(TAG, "meet exception when provider call()", e);
        }

        if (!callSuccessfully) {
            resolver.insert(uri, toContentValues(method, arg, extras));
        }

        return null; // we do not return anything
    }

    private static ContentValues toContentValues(String method, String arg, Bundle bundle) {
        ContentValues values = new ContentValues();
        values.put(METHOD_KEY, method);
        values.put(ARG_KEY, arg);

        // A null bundle leaves BUNDLE_KEY absent, so on the provider side getAsByteArray yields
        // null and call() receives null extras.
        if (bundle != null) {
            values.put(BUNDLE_KEY, bundleToBytes(bundle));
        }

        return values;
    }

    private static byte[] bundleToBytes(Bundle bundle) {
        if (bundle == null) {
            return null;
        }

        Parcel parcel = Parcel.obtain();
        try {
            bundle.writeToParcel(parcel, 0);
            return parcel.marshall();
        } finally {
            // The Parcel goes back to the pool even if writing or marshalling throws; the returned
            // byte array does not depend on it.
            parcel.recycle();
        }
    }

    private static Bundle bytesToBundle(byte[] bytes) {
        if (bytes == null) {
            return null;
        }

        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            // unmarshall leaves the read position at the end of the data, so it must be reset to 0
            // before the Bundle is read.
            parcel.setDataPosition(0);
            return Bundle.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }
}
