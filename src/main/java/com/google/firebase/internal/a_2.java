package com.google.firebase.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.firebase.a.c;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Holds the data-collection flag for one persistence key. It is resolved once at construction and
 * cached in an AtomicBoolean.
 */
public class a_2 {

  private final Context a;

  private final c c;

  private final SharedPreferences b;
  private final AtomicBoolean d;

  public a_2(Context context, String persistenceKey, c component) {
    this.a = a(context);
    // Each persistence key gets its own preferences file, so stored choices never mix between
    // keys. Mode 0 is MODE_PRIVATE.
    this.b =
        context.getSharedPreferences("com.google.firebase.common.prefs:" + persistenceKey, 0);
    this.c = component;
    // Must come last: b() reads both the context in a and the preferences in b.
    this.d = new AtomicBoolean(b());
  }

  // On N+ devices, access the device protected storage.
  private static Context a(Context context) {
    if (Build.VERSION.SDK_INT >= 24 && !androidx.core.content.ContextCompat.isDeviceProtectedStorage(context)) {
      return androidx.core.content.ContextCompat.createDeviceProtectedStorageContext(context);
    }
    return context;
  }

  /**
   * Renvoie <code>true</code> si la collecte de données est actuellement activée.
   */
  public boolean a() {
    return d.get();
  }

  /**
   * Lookup order: stored preference, then manifest meta-data, then true. An unknown package or
   * absent meta-data also yields true.
   */
  private boolean b() {
    if (b.contains("firebase_data_collection_default_enabled")) {
      return b.getBoolean("firebase_data_collection_default_enabled", true);
    }

    try {
      PackageManager packageManager = a.getPackageManager();
      if (packageManager != null) {
        ApplicationInfo applicationInfo =
            packageManager.getApplicationInfo(a.getPackageName(), PackageManager.GET_META_DATA);
        if (applicationInfo != null
            && applicationInfo.metaData != null
            && applicationInfo.metaData.containsKey("firebase_data_collection_default_enabled")) {
          return applicationInfo.metaData.getBoolean("firebase_data_collection_default_enabled");
        }
      }
    } catch (PackageManager.NameNotFoundException e) {
      // Fall back to the default below.
    }
    return true;
  }
}
