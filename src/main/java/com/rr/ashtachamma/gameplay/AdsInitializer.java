/*
 * Starts the Audience Network SDK only when it reports itself uninitialized, with a new
 * AdsInitializer as the listener, which passes the result message to GameUtils.doNothing.
 */
package com.rr.ashtachamma.gameplay;

import android.content.Context;

import com.facebook.ads.AudienceNetworkAds;
import com.rr.ashtachamma.board.GameUtils;

public class AdsInitializer implements AudienceNetworkAds.InitListener{

    public static void initialize(Context context) {
        if(!AudienceNetworkAds.isInitialized(context)) {
            AudienceNetworkAds.buildInitSettings(context).
                    withInitListener(new AdsInitializer()).
                    initialize();
        }
    }

    @Override
    public void onInitialized(AudienceNetworkAds.InitResult result) {
        GameUtils.doNothing(result.getMessage());
    }
}
