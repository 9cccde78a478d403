/*
 * Application subclass whose onCreate starts the ad SDK through AdsInitializer before any activity
 * opens.
 */
package com.rr.ashtachamma;

import android.app.Application;

import com.rr.ashtachamma.gameplay.AdsInitializer;

public class AshtaChemmaApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        AdsInitializer.initialize(this);
    }
}
