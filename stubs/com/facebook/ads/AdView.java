// Stand-in for com.facebook.ads.AdView of the Audience Network SDK, an ad service that is not rebuilt
// here (and no registry reachable here serves the SDK). There is no ad server, so no ad is ever
// loaded: the banner is a plain view marking the ad's place, full width and as high as its AdSize.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class AdView extends TextView {

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.DKGRAY);
        setBackgroundColor(Color.LTGRAY);
        // Callers add the banner with addView(view) and no layout params, so it brings its own.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, adSize.height,
                context.getResources().getDisplayMetrics());
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }

    /**
     * Does nothing here, unlike the SDK, which requests a banner from its server.
     */
    public void loadAd() {
    }

    public void destroy() {
    }
}
