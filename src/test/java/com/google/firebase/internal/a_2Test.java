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
public class a_2Test {

    private final Context context = RuntimeEnvironment.getApplication();

    private void metaData(boolean enabled) {
        Bundle metaData = new Bundle();
        metaData.putBoolean("firebase_data_collection_default_enabled", enabled);
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData = metaData;
    }

    @Test
    public void storedPreferenceComesFirst() {
        metaData(true);
        context.getSharedPreferences("com.google.firebase.common.prefs:app", Context.MODE_PRIVATE).edit()
                .putBoolean("firebase_data_collection_default_enabled", false).commit();
        assertFalse(new a_2(context, "app", null).a());
        assertTrue(new a_2(context, "other", null).a());
    }

    @Test
    public void manifestMetaDataComesNext() {
        metaData(false);
        assertFalse(new a_2(context, "app", null).a());
    }

    @Test
    public void enabledWhenNothingSaysOtherwise() {
        assertTrue(new a_2(context, "app", null).a());
    }
}
