/*
 * Stand-in for the Avocarrot ad SDK, which can't be had: receives the native ads that
 * AvocarrotCustom.loadAd loaded.
 */
package com.avocarrot.androidsdk;

import java.util.List;

public class AvocarrotCustomListener {

    public void onAdLoaded(List<CustomModel> ads) {
    }
}
