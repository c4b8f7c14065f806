/*
 * Stand-in for the Avocarrot ad SDK, which can't be had: it contacts nothing and serves no ad,
 * so loadAndShowAd always reports an error to the listener.
 */
package com.avocarrot.androidsdk;

import android.content.Context;

public class AvocarrotInterstitial {

    private AvocarrotInterstitialListener listener;

    public AvocarrotInterstitial(Context context, String apiKey, String placementKey) {
    }

    public void setSandbox(boolean sandbox) {
    }

    public void setLogger(boolean enabled, String level) {
    }

    public void setListener(AvocarrotInterstitialListener listener) {
        this.listener = listener;
    }

    public void loadAndShowAd() {
        if (listener != null) {
            listener.onAdError(new AdError());
        }
    }
}
