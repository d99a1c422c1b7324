/*
 * Singleton that requests Android runtime permissions for an Activity or support Fragment through
 * AndPermission and hands the outcome to a caller's callback. Before sending a request it stores
 * the callback in a map keyed by request code. The host must forward its own
 * onRequestPermissionsResult to the static method here. That method finds the callback by code,
 * removes it, splits the results into granted and denied, and posts onSucceed or onFailed to the
 * main thread. Below Android M nothing is stored, and success is reported at once on the calling
 * thread.
 */
package cn.sytarex.support;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum PermissionManager {
    INSTANCE;

    public static final int REQUEST_READ_EXTERNAL_STORAGE = 0;

    public static final String READ_EXTERNAL_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;


    /**
     * Bound to the main looper, so result callbacks always run on the UI thread, whichever thread
     * delivers the result.
     */
    private Handler mUIHander = new Handler(Looper.getMainLooper());

    /**
     * Pending callbacks by request code, in a plain HashMap with no locking. An entry leaves only
     * when a result with matching, equal-length arrays arrives.
     */
    private Map<Integer, PermissionCallback> map = new HashMap<>();

    public interface PermissionCallback {

        void onSucceed();

        /**
         * The two lists are parallel: permissionDenied at index i pairs with deniedResults at
         * index i, which holds the raw grantResults value for that permission.
         */
        void onFailed(List<String> permissionDenied, List<Integer> deniedResults);
    }

    /**
     * The request code and permission array are passed through unchanged to the Activity variant,
     * whatever the parameter names say.
     */
    public static void requestPermission(Activity activity, int requestCodeReadExternalStorage, String[] camera, PermissionCallback permissionCallback) {
        INSTANCE.requestPermissionInner(activity, requestCodeReadExternalStorage, camera, permissionCallback);
    }

    public static void requestPermission(Fragment f, int requestCodeReadExternalStorage, String[] camera, PermissionCallback permissionCallback) {
        INSTANCE.requestPermissionInner(f, requestCodeReadExternalStorage, camera, permissionCallback);
    }

    /**
     * A second request with the same code replaces the earlier callback, which is then never
     * invoked.
     */
    private void addPermissionHandler(Integer key, PermissionCallback value) {
        if (map.containsKey(key)) {
            map.remove(key);
        }
        map.put(key, value);
    }

    /**
     * Returns null when no callback is registered for the code.
     */
    private PermissionCallback getPermissionHandler(Integer key) {
        PermissionCallback handler = null;
        if (map.containsKey(key)) {
            handler = map.get(key);
        }
        return handler;
    }

    /**
     * The callback is registered before send() so the result can find it. The rationale is resumed
     * immediately, so no explanation step interrupts the request. A null callback is stored as-is
     * and later results for that code are ignored. Below M, permissions are granted at install
     * time, so onSucceed runs synchronously without posting.
     */
    private void requestPermissionInner(Activity activity, int requestCode, String[] permissions, PermissionCallback callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            addPermissionHandler(requestCode, callback);
            AndPermission.with(activity).requestCode(requestCode)
                    .permission(permissions)
                    .rationale(new RationaleListener() {

                        @Override public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                            // Continue the request right away without showing an explanation.
                            rationale.resume();
                        }
                    })
                    .send();
        } else {
            if (callback != null) {
                callback.onSucceed();
            }
        }
    }

    /**
     * Same flow as the Activity variant, but the request is tied to the Fragment.
     */
    private void requestPermissionInner(Fragment fragment, int requestCode, String[] permissions, PermissionCallback callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            addPermissionHandler(requestCode, callback);
            AndPermission.with(fragment).requestCode(requestCode)
                    .permission(permissions)
                    .rationale(new RationaleListener() {

                        @Override public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                            // Continue the request right away without showing an explanation.
                            rationale.resume();
                        }
                    })
                    .send();
        } else {
            if (callback != null) {
                callback.onSucceed();
            }
        }
    }


    /**
     * Must be called from the host's onRequestPermissionsResult; otherwise registered callbacks
     * never fire.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        INSTANCE.onRequestPermissionsResultInner(requestCode, permissions, grantResults);
    }

    private void onRequestPermissionsResultInner(int requestCode, String[] permissions, int[] grantResults) {
        // Null or empty arrays, which Android delivers when the request is interrupted, are
        // ignored and the callback stays registered.
        if (permissions != null && permissions.length != 0 &&
                grantResults != null && grantResults.length != 0) {
            final PermissionCallback callback = getPermissionHandler(requestCode);
            if (callback != null) {
                int permissionSize = permissions.length;
                // If the array lengths differ, the callback is neither invoked nor removed.
                if (permissionSize == grantResults.length) {
                    // Removed before dispatch so a repeated result for the same code cannot reach
                    // this callback twice.
                    map.remove(requestCode);
                    int permissionGrantedSize = 0;
                    final List<String> permissionDenied = new ArrayList<>();
                    final List<Integer> deniedResults = new ArrayList<>();

                    // Example: permissions {A, B} with grants {0, -1} gives permissionDenied [B],
                    // deniedResults [-1] and a granted count of 1.
                    for (int i = 0; i < permissionSize; ++i) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            permissionDenied.add(permissions[i]);
                            deniedResults.add(grantResults[i]);
                        } else {
                            ++permissionGrantedSize;
                        }
                    }

                    // Success requires every entry to be granted; in the example, 1 is not 2, so
                    // onFailed is posted.
                    if (permissionGrantedSize == permissionSize) {
                        mUIHander.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSucceed();
                            }
                        });
                    } else {
                        mUIHander.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailed(permissionDenied, deniedResults);
                            }
                        });
                    }
                }
            }
        }

    }
}
