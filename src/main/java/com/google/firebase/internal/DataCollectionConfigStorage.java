/*
 * Decides once, when constructed, whether automatic data collection is on for one persistence key,
 * and keeps that answer in an AtomicBoolean. The answer comes from the first source that has a
 * value: a boolean saved in that key's preferences file, then the app's manifest meta-data, then
 * true. isEnabled only reads the cached flag, so an existing instance does not see later changes
 * to preferences or meta-data.
 */
package com.google.firebase.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.google.firebase.events.Publisher;

import java.util.concurrent.atomic.AtomicBoolean;

public class DataCollectionConfigStorage {

  /**
   * The device-protected context is used only for the package-manager lookup; the preferences come
   * from the context passed in.
   */
  private final Context applicationContext;

  private final Publisher publisher;

  private final SharedPreferences sharedPreferences;
  /**
   * Set once in the constructor and only read after that.
   */
  private final AtomicBoolean dataCollectionDefaultEnabled;

  public DataCollectionConfigStorage(Context context, String persistenceKey, Publisher publisher) {
    this.applicationContext = directBootSafe(context);
    // Each persistence key gets its own preferences file, so stored choices never mix between
    // keys.
    this.sharedPreferences =
        context.getSharedPreferences("com.google.firebase.common.prefs:" + persistenceKey, Context.MODE_PRIVATE);
    this.publisher = publisher;
    // Must come last: readAutoDataCollectionEnabled() reads both the context and the preferences.
    this.dataCollectionDefaultEnabled = new AtomicBoolean(readAutoDataCollectionEnabled());
  }

  // On N+ devices, access the device protected storage.
  private static Context directBootSafe(Context context) {
    // On older releases, or when the context is already device-protected, the context is returned
    // unchanged.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !ContextCompat.isDeviceProtectedStorage(context)) {
      return ContextCompat.createDeviceProtectedStorageContext(context);
    }
    return context;
  }

  /**
   * Returns <code>true</code> if data collection is currently enabled.
   */
  public boolean isEnabled() {
    return dataCollectionDefaultEnabled.get();
  }

  private boolean readAutoDataCollectionEnabled() {
    // A saved value wins over everything else, even when it is false.
    if (sharedPreferences.contains("firebase_data_collection_default_enabled")) {
      return sharedPreferences.getBoolean("firebase_data_collection_default_enabled", true);
    }

    try {
      PackageManager packageManager = applicationContext.getPackageManager();
      if (packageManager != null) {
        ApplicationInfo applicationInfo =
            packageManager.getApplicationInfo(applicationContext.getPackageName(), PackageManager.GET_META_DATA);
        // Any missing level falls through to the default below.
        if (applicationInfo != null
            && applicationInfo.metaData != null
            && applicationInfo.metaData.containsKey("firebase_data_collection_default_enabled")) {
          return applicationInfo.metaData.getBoolean("firebase_data_collection_default_enabled");
        }
      }
    } catch (PackageManager.NameNotFoundException e) {
      // Fall back to the default below.
    }
    // Reached when there is no saved value, no matching meta-data, no package manager or an
    // unknown package name.
    return true;
  }
}
