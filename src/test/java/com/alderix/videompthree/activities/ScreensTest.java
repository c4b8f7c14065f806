/*
 * Opens each tool screen and the file list, and checks its toolbar title and that its ad block
 * stays hidden while the ad stub serves nothing. Another test hands the stub one ad and checks
 * that both of a screen's ad blocks show its headline and button text. The last test checks that
 * the interstitial screen closes itself when its ad fails and when Back is pressed.
 */
package com.alderix.videompthree.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alderix.videompthree.R;
import com.avocarrot.androidsdk.AvocarrotCustom;
import com.avocarrot.androidsdk.CustomModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * The test ad sits in a static field of the stub, so it is cleared after each test to keep one
     * test's ad out of the next.
     */
    @After
    public void noMoreAds() {
        AvocarrotCustom.setTestAd(null);
    }

    @Test
    public void everyScreenOpensWithItsTitleAndNoAd() {
        // Each row pairs a screen class with the toolbar title it must show.
        Object[][] screens = {{ConvertToMP3.class, "Convert to mp3"}, {RemoveAudio.class, "Remove Audio"},
                {ReEncode.class, "Change audio of video"}, {CutAudio.class, "Cut audio"},
                {RotateVideo.class, "Rotate Video"}, {CutVideo.class, "Cut Video"},
                {MergeVideos.class, "Merge Videos"}, {FileList.class, "List of files"}};
        for (Object[] screen : screens) {
            @SuppressWarnings("unchecked")
            AppCompatActivity activity = Robolectric.setupActivity((Class<AppCompatActivity>) screen[0]);
            Toolbar toolbar = activity.findViewById(R.id.toolbar);
            assertEquals(screen[1], toolbar.getTitle().toString());
            // With no test ad the stub's loadAd reports an empty list, so the container stays
            // GONE.
            assertEquals(View.GONE, activity.findViewById(R.id.avo_container).getVisibility());
        }
    }

    @Test
    public void aScreenBindsTheAdItIsHanded() {
        // Set before the screen is set up, because the stub's loadAd hands the ad to the listener
        // as soon as it is called.
        AvocarrotCustom.setTestAd(new CustomModel("Try this", "Install"));
        RotateVideo activity = Robolectric.setupActivity(RotateVideo.class);
        // Checks the bottom block, then the top block: container visible, headline from the ad's
        // title, button from its call-to-action text.
        for (int[] ids : new int[][]{{R.id.avo_container, R.id.avo_ad_headline, R.id.avo_ad_button},
                {R.id.avo_container_top, R.id.avo_ad_headline_top, R.id.avo_ad_button_top}}) {
            assertEquals(View.VISIBLE, activity.findViewById(ids[0]).getVisibility());
            assertEquals("Try this", ((TextView) activity.findViewById(ids[1])).getText().toString());
            assertEquals("Install", ((Button) activity.findViewById(ids[2])).getText().toString());
        }
    }

    @Test
    public void interstitialClosesWhenTheAdFailsAndOnBack() {
        // The interstitial stub always reports an error, so after setup the screen is already
        // finishing with its progress bar hidden.
        AdInterstitial failed = Robolectric.setupActivity(AdInterstitial.class);
        assertTrue(failed.isFinishing());
        assertEquals(View.GONE, failed.findViewById(R.id.progressBar2).getVisibility());

        // Built only up to onCreate, then Back is pressed.
        ActivityController<AdInterstitial> controller = Robolectric.buildActivity(AdInterstitial.class).create();
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
    }
}
