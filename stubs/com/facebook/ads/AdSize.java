// Stand-in for com.facebook.ads.AdSize of the Audience Network SDK, an ad service that is not rebuilt
// here (and no registry reachable here serves the SDK). Only the banner size the app uses.
package com.facebook.ads;

public class AdSize {

    public static final AdSize BANNER_HEIGHT_50 = new AdSize(50);

    // Height in dp.
    final int height;

    private AdSize(int height) {
        this.height = height;
    }
}
