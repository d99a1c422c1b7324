/*
 * Lifecycle and intent-handling contract that registered service components implement.
 */
package cn.sytarex.service;

import android.content.Intent;

public interface ServiceComponent {
  void onCreate();
  void onDestroy();
  void stopForegroundCompat();
  void handleIntent(Intent intent);

    void forwardIntent(ServiceComponent srcComponent, Intent intent);

    long getTimestamp();
  void handleCommand(Intent intent);
}
