// Stand-in for com.facebook.ads.AudienceNetworkAds of the Audience Network SDK, an ad service that is
// not rebuilt here (and no registry reachable here serves the SDK). There is no ad server: initialize()
// only marks the SDK started and tells the listener.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {

    private static boolean initialized;

    public static boolean isInitialized(Context context) {
        return initialized;
    }

    public static InitSettingsBuilder buildInitSettings(Context context) {
        return new InitSettingsBuilder();
    }

    public static class InitSettingsBuilder {
        private InitListener listener;

        public InitSettingsBuilder withInitListener(InitListener listener) {
            this.listener = listener;
            return this;
        }

        public void initialize() {
            initialized = true;
            // Throws when no listener was set, unlike the SDK, where the listener is optional.
            listener.onInitialized(new InitResult("Audience Network stand-in initialized (no ad server)"));
        }
    }

    public interface InitListener {
        void onInitialized(InitResult result);
    }

    public static class InitResult {
        private final String message;

        InitResult(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }
}
