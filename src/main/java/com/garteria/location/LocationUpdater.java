package com.garteria.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.datasource.GlobalUserState;

/**
 * Keeps the newest last-known location reported by the enabled location providers and hands it to
 * GlobalUserState as "latitude,longitude", the user's location the app sends to the server.
 */
public class LocationUpdater {

  private static Location lastKnownLocation;

  /**
   * Needs a location permission to have been granted. Providers with no fix are skipped, and a fix
   * replaces the cached one only when it is newer.
   */
  @SuppressLint("MissingPermission")
  public static void cacheLastKnownLocation(Context context) {
    LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    for (String provider : manager.getProviders(true)) {
      Location location = manager.getLastKnownLocation(provider);
      if (location != null && (lastKnownLocation == null || location.getTime() > lastKnownLocation.getTime())) {
        lastKnownLocation = location;
      }
    }
    if (lastKnownLocation != null) {
      GlobalUserState.getGlobalState().setUserLocation(lastKnownLocation.getLatitude() + "," + lastKnownLocation.getLongitude());
    }
  }
}
