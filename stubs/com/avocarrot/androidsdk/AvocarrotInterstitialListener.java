/*
 * Stand-in for the Avocarrot ad SDK, which can't be had: receives the interstitial ad's events.
 */
package com.avocarrot.androidsdk;

public class AvocarrotInterstitialListener {

    public void onAdLoaded() {
    }

    public void onAdError(AdError adError) {
    }

    public void onAdDismissed() {
    }
}
