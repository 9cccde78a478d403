// Stand-in for com.facebook.ads.InterstitialAdListener of the Audience Network SDK, an ad service that
// is not rebuilt here (and no registry reachable here serves the SDK). The callbacks GameActivity
// overrides.
package com.facebook.ads;

public interface InterstitialAdListener {
    void onAdClicked(Ad ad);

    void onAdLoaded(Ad ad);

    void onError(Ad ad, AdError adError);

    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);

    void onLoggingImpression(Ad ad);
}
