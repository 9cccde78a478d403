/*
 * Checks the order in which DataCollectionConfigStorage picks its answer: a saved preference under
 * the given persistence key, then manifest meta-data, then enabled. Meta-data is injected by
 * editing the package info that Robolectric holds for the app. Preferences are written to the file
 * name the storage builds from its key.
 */
package com.google.firebase.internal;

import android.content.Context;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DataCollectionConfigStorageTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private void metaData(boolean enabled) {
        Bundle metaData = new Bundle();
        metaData.putBoolean("firebase_data_collection_default_enabled", enabled);
        // Replaces the whole meta-data bundle, which the storage reads through getApplicationInfo
        // with GET_META_DATA.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData = metaData;
    }

    @Test
    public void storedPreferenceComesFirst() {
        metaData(true);
        context.getSharedPreferences("com.google.firebase.common.prefs:app", Context.MODE_PRIVATE).edit()
                .putBoolean("firebase_data_collection_default_enabled", false).commit();
        assertFalse(new DataCollectionConfigStorage(context, "app", null).isEnabled());
        // The key "other" has its own empty file, so it falls through to the meta-data value true.
        assertTrue(new DataCollectionConfigStorage(context, "other", null).isEnabled());
    }

    @Test
    public void manifestMetaDataComesNext() {
        metaData(false);
        assertFalse(new DataCollectionConfigStorage(context, "app", null).isEnabled());
    }

    @Test
    public void enabledWhenNothingSaysOtherwise() {
        // With no saved value and no meta-data, the storage's final default applies.
        assertTrue(new DataCollectionConfigStorage(context, "app", null).isEnabled());
    }
}
