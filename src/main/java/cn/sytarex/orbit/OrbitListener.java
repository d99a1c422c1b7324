/*
 * Callback telling whether initialization succeeded, with the context and a loadMonitor flag.
 */
package cn.sytarex.orbit;

import android.content.Context;

public interface OrbitListener {
    void onInitialized(Context context, boolean isInitialized, boolean loadMonitor);
}
