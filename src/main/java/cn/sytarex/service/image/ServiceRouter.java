/*
 * Routes thumbnail requests to sources by URI scheme. Sources are grouped in per-scheme buckets
 * keyed by the lower-cased scheme, with null allowed as a key. Each bucket also hands out
 * consecutive UriMatcher codes and maps every code back to the source that registered it.
 * Registration, removal and lookup are synchronized on the router.
 */
package cn.sytarex.service.image;

import android.content.Context;
import android.content.UriMatcher;
import android.net.Uri;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;

public class ServiceRouter {
  private final HashMap<String, SchemeBucket> schemeRoutes;

  private class SchemeBucket {
    UriMatcher matcher;
    int count = 0;
    final ArrayList<ThumbnailSource> services = new ArrayList<ThumbnailSource>();
    final SparseArray<ThumbnailSource> codeToService = new SparseArray<ThumbnailSource>();

    SchemeBucket() {
      matcher = new UriMatcher(UriMatcher.NO_MATCH);
    }

    /**
     * Each source gets the codes from count up to count plus what registerUris returns. For
     * example, with count 0 a source returning 1 owns code 0, and a following source returning 2
     * owns codes 1 and 2. A source already present is ignored.
     */
    void add(ThumbnailSource service) {
      if (!services.contains(service)) {
        int start = count;
        count += service.registerUris(matcher, count);
        for (int i = start; i < count; i++) {
          codeToService.put(i, service);
        }
        services.add(service);
      }
    }

    /**
     * UriMatcher cannot remove a pattern, so the matcher and the code map are rebuilt from the
     * remaining sources in order, which renumbers their codes.
     */
    void remove(ThumbnailSource service) {
      if (service != null && services.remove(service)) {
        matcher = new UriMatcher(UriMatcher.NO_MATCH);
        count = 0;
        codeToService.clear();
        for (ThumbnailSource s : services) {
          int start = count;
          count += s.registerUris(matcher, count);
          for (int i = start; i < count; i++) {
            codeToService.put(i, s);
          }
        }
      }
    }
  }

  public ServiceRouter(Context context) {
    schemeRoutes = new HashMap<String, SchemeBucket>();
  }

  public synchronized void register(ThumbnailSource service) {
    if (service != null) {
      String serviceSchemae = service.getScheme();
      serviceSchemae = serviceSchemae == null ? null : serviceSchemae.toLowerCase();
      SchemeBucket bucket = schemeRoutes.get(serviceSchemae);
      if (bucket == null) {
        bucket = new SchemeBucket();
        schemeRoutes.put(serviceSchemae, bucket);
      }
      bucket.add(service);
    }
  }

  public synchronized void unregister(ThumbnailSource service) {
    if (service != null) {
      String serviceSchemae = service.getScheme();
      serviceSchemae = serviceSchemae == null ? null : serviceSchemae.toLowerCase();
      SchemeBucket bucket = schemeRoutes.get(serviceSchemae);
      if (bucket != null) {
        bucket.remove(service);
      }
    }
  }

  /**
   * Synchronized. Returns the earliest-registered source for the URI's scheme, or null when that
   * scheme has no registered source.
   */
  public synchronized ThumbnailSource resolve(Uri uri) {
    ThumbnailSource service = null;
    // Only the scheme is used here; the bucket's matcher and codes are not consulted. A null uri
    // throws NullPointerException.
    String scheme = uri.getScheme();
    scheme = scheme == null ? null : scheme.toLowerCase();
    SchemeBucket bucket = schemeRoutes.get(scheme);
    if (bucket != null && !bucket.services.isEmpty()) {
      service = bucket.services.get(0);
    }

    return service;
  }

}
