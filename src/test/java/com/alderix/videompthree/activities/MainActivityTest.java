/*
 * Checks under Robolectric that the launcher titles its toolbar and lists seven rows, each with
 * the text and left icon that TabImageText gives for its index. It also checks that launch starts
 * the interstitial ad screen once, and that each row and the file list button start their own
 * screen. Started intents are popped in order from the shadow activity, so a test must take the
 * launch's ad intent before reading the ones its clicks cause.
 */
package com.alderix.videompthree.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alderix.videompthree.utils.TabImageText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Also the app's start: prints what the launcher's screen shows. */
    @Test
    public void launcherListsTheSevenToolsAndStartsTheAdOnce() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ListView list = activity.findViewById(com.alderix.videompthree.R.id.tools_list);
        System.out.println("Screen: " + activity.toolbar.getTitle());
        assertEquals("Video to MP3", activity.toolbar.getTitle().toString());
        assertEquals(7, list.getAdapter().getCount());
        for (int i = 0; i < 7; i++) {
            TextView row = (TextView) list.getAdapter().getView(i, null, list);
            // Trimmed only for the printout; the assertion below compares the untrimmed text.
            System.out.println("  " + (i + 1) + ". " + row.getText().toString().trim());
            assertEquals(TabImageText.getTabText(i), row.getText().toString());
            // Index 0 of the compound drawables is the left one, and Robolectric records the
            // resource id each drawable was created from.
            assertEquals(TabImageText.getImageResource(i),
                    shadowOf(row.getCompoundDrawables()[0]).getCreatedFromResId());
        }
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(AdInterstitial.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        // A second pop that gives null proves the launch started only one screen.
        assertEquals(null, shadow.getNextStartedActivity());
    }

    @Test
    public void rowsAndButtonOpenTheirScreens() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ShadowActivity shadow = shadowOf(activity);
        // Pops the ad screen's launch intent so that each later pop is the screen that a click
        // started.
        shadow.getNextStartedActivity();
        Class<?>[] expected = {ConvertToMP3.class, RemoveAudio.class, ReEncode.class, CutAudio.class,
                RotateVideo.class, CutVideo.class, MergeVideos.class};
        for (int i = 0; i < expected.length; i++) {
            // Position and id are both i, and no row view is passed.
            activity.toolsList.performItemClick(null, i, i);
            Intent started = shadow.getNextStartedActivity();
            assertEquals(expected[i].getName(), started.getComponent().getClassName());
        }
        activity.fileListButton.performClick();
        assertEquals(FileList.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }
}
