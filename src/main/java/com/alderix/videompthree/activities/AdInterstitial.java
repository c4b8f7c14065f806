/*
 * Shows a full-screen interstitial ad as a screen of its own. onCreate only inflates the layout
 * and finds the progress bar, and onStart builds the ad, attaches a listener and starts loading
 * and showing it. The listener hides the progress bar once the ad has loaded. It closes the
 * activity when loading fails or the user dismisses the ad, so the screen lasts only as long as
 * the ad.
 */
package com.alderix.videompthree.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ProgressBar;

import com.avocarrot.androidsdk.AdError;
import com.avocarrot.androidsdk.AvocarrotInterstitial;
import com.avocarrot.androidsdk.AvocarrotInterstitialListener;
import com.alderix.videompthree.R;

public class AdInterstitial extends AppCompatActivity {

    private ProgressBar progressBar2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_interstitial);

        progressBar2 = (ProgressBar) findViewById(R.id.progressBar2);

    }
    @Override
    protected void onStart() {
        super.onStart();
        // A new ad object is built on every onStart, so coming back to this screen while it is
        // still open requests and shows another ad.
        AvocarrotInterstitial interstitial = new AvocarrotInterstitial(this,
                this.getString(R.string.avocarrot_api_key),
                this.getString(R.string.avocarrot_natural_pause_key));

        interstitial.setSandbox(false);
        interstitial.setLogger(true, "ALL");
        interstitial.setListener(new AvocarrotInterstitialListener() {

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                // called when the interstitial ad is ready.
                setProgress(false);
            }

            @Override
            public void onAdError(AdError adError) {
                super.onAdError(adError);
                // called when an error happened.
                setProgress(false);
                finish();

            }

            @Override
            public void onAdDismissed() {
                super.onAdDismissed();
                // called when the interstitial ad is dismissed.
                finish();
            }
        });
        // this line loads and shows the Interstitial ad.
        interstitial.loadAndShowAd();
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen directly instead of using the default handling, whatever state
        // the ad is in.
        finish();
    }

    /**
     * Every caller passes false, so the bar is only ever hidden here; its starting visibility
     * comes from the layout.
     */
    void setProgress(boolean state){
        if(state)
            progressBar2.setVisibility(View.VISIBLE);
        else
            progressBar2.setVisibility(View.GONE);

    }
}
