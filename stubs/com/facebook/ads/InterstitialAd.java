// Stand-in for com.facebook.ads.InterstitialAd of the Audience Network SDK, an ad service that is not
// rebuilt here (and no registry reachable here serves the SDK). There is no ad server: nothing is ever
// loaded, so isAdLoaded() stays false, and the listener is never called.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
    }

    public void loadAd() {
    }

    public boolean isAdLoaded() {
        return false;
    }

    public boolean show() {
        return false;
    }
}
