/*
 * Stand-in for the Avocarrot ad SDK, which can't be had: it contacts nothing and serves no ad.
 * loadAd reports an empty list, so the screens keep their ad blocks hidden; only a test's own
 * call to setTestAd makes it report that one ad instead.
 */
package com.avocarrot.androidsdk;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class AvocarrotCustom {

    private static CustomModel testAd;

    private AvocarrotCustomListener listener;

    public AvocarrotCustom(Context context, String apiKey, String placementKey) {
    }

    /** For tests only: the ad that every later loadAd reports, or null for none. */
    public static void setTestAd(CustomModel ad) {
        testAd = ad;
    }

    public void setSandbox(boolean sandbox) {
    }

    public void setLogger(boolean enabled, String level) {
    }

    public void setListener(AvocarrotCustomListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        List<CustomModel> ads = new ArrayList<>();
        if (testAd != null) {
            ads.add(testAd);
        }
        if (listener != null) {
            listener.onAdLoaded(ads);
        }
    }

    /** The stand-in has no ad images, so the icon stays as it is. */
    public void loadImage(CustomModel ad, ImageView imageView) {
    }

    /** No impression is recorded. */
    public void bindView(CustomModel ad, View container) {
    }

    /** No ad action is performed. */
    public void handleClick(CustomModel ad) {
    }
}
