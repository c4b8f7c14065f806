/*
 * Drives CutAudio and CutVideo through their buttons, file pick and the From and To time dialogs,
 * then checks each output's name and length. It also covers cancelling a cut, the checkdate
 * refusals, a file with no duration, and convertMillis.
 */
package com.alderix.videompthree.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.widget.NumberPicker;

import com.alderix.videompthree.R;
import com.alderix.videompthree.utils.GenericUtils;
import com.alderix.videompthree.utils.TimePicker;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CutJobsTest {

    /**
     * The exact toast that a finished job shows; the assertions compare it character for
     * character.
     */
    private static final String CREATED = "File Created !!! Check the EasyVideoConvert folder !!!";

    @Rule
    public TemporaryFolder media = new TemporaryFolder();

    /** Sets the latest time dialog's wheels and confirms it, as a user would. */
    private static void chooseTime(int hour, int minute, int seconds) {
        // The latest dialog is the one opened by the last button click or by the previous
        // chooseTime, so calls must come in the order From, then To.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's view is the TimePicker, whose children 0, 1 and 2 are the hour, minute and
        // second wheels.
        TimePicker picker = (TimePicker) shadowOf(dialog).getView();
        ((NumberPicker) picker.getChildAt(0)).setValue(hour);
        ((NumberPicker) picker.getChildAt(1)).setValue(minute);
        ((NumberPicker) picker.getChildAt(2)).setValue(seconds);
        // Set hands the wheel values to the listener. Clicking Cancel instead would hand on
        // nothing.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work posted to the main looper, so the next dialog or the job has started
        // before this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static File sixSeconds(File file) {
        // Robolectric's retriever reports no duration unless one is registered; 6000 ms makes the
        // screens see 6 s, shown as "00:00:06" in the dialog title.
        ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "6000");
        return file;
    }

    @Test
    public void cutAudioKeepsFromToTo() throws Exception {
        File song = sixSeconds(Media.song(media.getRoot(), "song", 6));
        CutAudio activity = Robolectric.setupActivity(CutAudio.class);
        // Clicking add before any file is picked must be refused with a toast.
        activity.findViewById(R.id.add).performClick();
        assertEquals("Select audio first", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.selectAudio).performClick();
        Media.pick(activity, song);
        Media.holdBackgroundWork();
        activity.findViewById(R.id.add).performClick();
        assertEquals("FromTime -Total Duration:00:00:06", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        chooseTime(0, 0, 1);
        chooseTime(0, 0, 4);
        // Cancel before the cut's background part has started.
        Media.cancel(activity.progressBar);
        Media.startHeldWork();
        assertEquals("Process stopped !!!", Media.awaitToast());

        activity.findViewById(R.id.add).performClick();
        chooseTime(0, 0, 1);
        chooseTime(0, 0, 4);
        Media.startHeldWork();
        assertEquals(CREATED, Media.awaitToastAfterRun(activity.workFolder));
        File out = Media.onlyOutput("CutAudioFile");
        // The output name is the picked name, then digits, then .mp3.
        assertTrue(out.getName().matches("song\\d+\\.mp3"));
        assertEquals(3.0, Media.duration(out), 0.2);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(out.getAbsolutePath()));

        // To at the file's end.
        out.delete();
        activity.findViewById(R.id.add).performClick();
        // To equal to the 6 s duration is accepted, giving 6 - 2 = 4 s.
        chooseTime(0, 0, 2);
        chooseTime(0, 0, 6);
        Media.startHeldWork();
        assertEquals(CREATED, Media.awaitToastAfterRun(activity.workFolder));
        assertEquals(4.0, Media.duration(Media.onlyOutput("CutAudioFile")), 0.2);
    }

    @Test
    public void cutVideoKeepsFromToTo() throws Exception {
        File clip = sixSeconds(Media.clip(media.getRoot(), "clip", 6));
        CutVideo activity = Robolectric.setupActivity(CutVideo.class);
        activity.findViewById(R.id.button).performClick();
        assertEquals("Select video first", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.textView).performClick();
        Media.pick(activity, clip);
        activity.findViewById(R.id.button).performClick();
        chooseTime(0, 0, 1);
        chooseTime(0, 0, 3);

        assertEquals(CREATED, Media.awaitToastAfterRun(activity.workFolder));
        File out = Media.onlyOutput("CutVideo");
        assertTrue(out.getName().matches("clip\\d+\\.mp4"));
        // From 1 s to 3 s gives 2 s.
        assertEquals(2.0, Media.duration(out), 0.2);

        // To at the file's end.
        out.delete();
        activity.findViewById(R.id.button).performClick();
        chooseTime(0, 0, 4);
        chooseTime(0, 0, 6);
        assertEquals(CREATED, Media.awaitToastAfterRun(activity.workFolder));
        // From 4 s to the 6 s end also gives 2 s.
        assertEquals(2.0, Media.duration(Media.onlyOutput("CutVideo")), 0.2);
    }

    @Test
    public void checkdateRefusesTimesOutsideTheFileAndStartsNothing() {
        // Each row holds From, To and the expected toast against a 6 s duration. "From ... than"
        // is shown when From is after To, and "From ... then" when From is past the duration. Both
        // spellings are compared exactly.
        String[][] refusals = {{"00:00:04", "00:00:02", "From time greater than duration !!!"},
                {"00:00:02", "00:00:02", "Both from and to times are equal !!!"},
                {"00:00:01", "00:00:09", "To time greater then duration !!!"},
                {"00:00:08", "00:00:09", "From time greater then duration !!!"},
                {"00:00:06", "00:00:06", "Both from and to times are equal !!!"}};
        for (String[] refusal : refusals) {
            CutAudio cutAudio = Robolectric.setupActivity(CutAudio.class);
            // Sets the duration string that checkdate compares against directly, so no file needs
            // to be picked.
            cutAudio.times = "00:00:06";
            cutAudio.checkdate(refusal[0], refusal[1]);
            assertEquals(refusal[2], ShadowToast.getTextOfLatestToast());
            // A null progressBar shows that the refusal started no job.
            assertNull(cutAudio.progressBar);

            CutVideo cutVideo = Robolectric.setupActivity(CutVideo.class);
            cutVideo.times = "00:00:06";
            cutVideo.checkdate(refusal[0], refusal[1]);
            assertEquals(refusal[2], ShadowToast.getTextOfLatestToast());
            assertNull(cutVideo.progressBar);
        }
    }

    @Test
    public void aFileWithoutADurationOpensNoTimePicker() throws Exception {
        CutAudio cutAudio = Robolectric.setupActivity(CutAudio.class);
        cutAudio.findViewById(R.id.selectAudio).performClick();
        // newFile is empty and has no registered duration, so neither screen can open a time
        // dialog.
        Media.pick(cutAudio, media.newFile("song.mp3"));
        cutAudio.findViewById(R.id.add).performClick();
        assertEquals("Process Failed !!!", ShadowToast.getTextOfLatestToast());

        CutVideo cutVideo = Robolectric.setupActivity(CutVideo.class);
        cutVideo.findViewById(R.id.textView).performClick();
        Media.pick(cutVideo, media.newFile("clip.mp4"));
        cutVideo.findViewById(R.id.button).performClick();
        assertEquals("Cannot change the selected video file !!!", ShadowToast.getTextOfLatestToast());
        // Checks that neither screen opened a time dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void convertMillisGivesHoursMinutesSeconds() {
        assertEquals("00:01:23", GenericUtils.convertMillis(83000));
        // 3723999 ms becomes 3723 s, since integer division drops the 999 ms, which is 1 h, 2 min
        // and 3 s.
        assertEquals("01:02:03", GenericUtils.convertMillis(3723999));
    }
}
