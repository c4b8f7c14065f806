/*
 * Runs each ffmpeg tool from start to finish on media made by Media helpers. It picks files,
 * presses the screen's button, waits for the toast, then checks the single output through probe
 * text, duration or first-frame pixels. Further tests cover cancelling while ffmpeg runs or before
 * it starts, an unreadable input, and the refusals shown before any file is picked.
 */
package com.alderix.videompthree.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaMetadataRetriever;

import com.alderix.videompthree.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FfmpegJobsTest {

    private static final String CREATED = "File Created !!! Check the EasyVideoConvert folder !!!";

    @Rule
    public TemporaryFolder media = new TemporaryFolder();

    @Test
    public void convertToMp3WritesTheChosenQuality() throws Exception {
        File clip = Media.clip(media.getRoot(), "holiday.mp4", 3);
        ConvertToMP3 activity = Robolectric.setupActivity(ConvertToMP3.class);
        activity.findViewById(R.id.textView).performClick();
        Media.pick(activity, clip);
        // The low-quality choice must give a 64000 bit/s MP3.
        activity.findViewById(R.id.radio_low_quality).performClick();
        activity.findViewById(R.id.button).performClick();

        assertEquals(CREATED, Media.awaitToastAfterRun(activity.workFolder));
        File mp3 = Media.onlyOutput("ConvertedMP3");
        assertTrue(mp3.getName().matches("holiday\\d+\\.mp3"));
        String probe = Media.probe(mp3);
        // Passing probe as the message shows the whole probe output when the assertion fails.
        assertTrue(probe, probe.contains("codec_name=mp3") && probe.contains("bit_rate=64000"));
        // The result was handed to MediaScannerConnection, whose shadow records the paths.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(mp3.getAbsolutePath()));
    }

    @Test
    public void removeAudioKeepsOnlyThePicture() throws Exception {
        File clip = Media.clip(media.getRoot(), "clip.mp4", 2);
        RemoveAudio activity = Robolectric.setupActivity(RemoveAudio.class);
        activity.findViewById(R.id.textView).performClick();
        Media.pick(activity, clip);
        activity.findViewById(R.id.button).performClick();

        assertEquals(CREATED, Media.awaitToastAfterRun(activity.workFolder));
        String probe = Media.probe(Media.onlyOutput("RemoveSound"));
        assertTrue(probe, probe.contains("codec_type=video"));
        // No audio stream may remain, only the video stream.
        assertFalse(probe, probe.contains("codec_type=audio"));
    }

    @Test
    public void reEncodePutsThePickedAudioUnderThePicture() throws Exception {
        File clip = Media.clip(media.getRoot(), "party.mp4", 3);
        File song = Media.song(media.getRoot(), "song.mp3", 3);
        ReEncode activity = Robolectric.setupActivity(ReEncode.class);
        activity.findViewById(R.id.selectVideo).performClick();
        Media.pick(activity, clip);
        activity.findViewById(R.id.selectAudio).performClick();
        Media.pick(activity, song);
        activity.findViewById(R.id.add).performClick();

        assertEquals(CREATED, Media.awaitToastAfterRun(activity.workFolder));
        File out = Media.onlyOutput("ReEncode");
        assertEquals("party.mp4", out.getName());
        String probe = Media.probe(out);
        assertTrue(probe, probe.contains("codec_name=mpeg4") && probe.contains("codec_name=mp3"));
        // The result must hold no aac stream, only mpeg4 video and mp3 audio.
        assertFalse(probe, probe.contains("codec_name=aac"));

        // Another, shorter song, its name with no dot, for the same video: the new result replaces
        // the first.
        activity.findViewById(R.id.selectAudio).performClick();
        Media.pick(activity, Media.song(media.getRoot(), "short", 1));
        activity.findViewById(R.id.add).performClick();

        assertEquals(CREATED, Media.awaitToastAfterRun(activity.workFolder));
        assertEquals(out, Media.onlyOutput("ReEncode"));
        // With a 3 s clip and a 1 s song, the output lasts 1 s.
        assertEquals(1.0, Media.duration(out), 0.2);
    }

    @Test
    public void rotateTurnsThePictureTheChosenWay() throws Exception {
        // White left half, black right half: turned anticlockwise, the frame stands upright and the
        // white half lies at the bottom.
        File halves = Media.ffmpeg(media.getRoot(), "halves.mp4", "-f", "lavfi", "-i",
                "color=white:size=160x240:rate=15:duration=1,pad=320:240:0:0:black", "-c:v", "mpeg4");
        RotateVideo activity = Robolectric.setupActivity(RotateVideo.class);
        activity.findViewById(R.id.textView).performClick();
        Media.pick(activity, halves);
        activity.findViewById(R.id.radio_90_anti).performClick();
        activity.findViewById(R.id.button).performClick();

        assertEquals(CREATED, Media.awaitToastAfterRun(activity.workFolder));
        File out = Media.onlyOutput("Rotate");
        // Probe prints width and then height on consecutive lines; 240 by 320 shows the frame now
        // stands upright.
        assertTrue(Media.probe(out).contains("width=240\nheight=320"));
        // One gray byte per pixel, row by row, 240 pixels wide, so pixel (x, y) is at y * 240 + x.
        byte[] frame = Media.firstFrameGray(out);
        // Row 40, column 120 is near the top middle and must be dark; & 0xff reads the byte as 0
        // to 255.
        assertTrue((frame[40 * 240 + 120] & 0xff) < 60);
        // Row 280, column 120 is near the bottom and must be white, where the white left half ends
        // up after turning anticlockwise.
        assertTrue((frame[280 * 240 + 120] & 0xff) > 200);
    }

    @Test
    public void mergeJoinsBothVideos() throws Exception {
        File first = Media.clip(media.getRoot(), "first", 2);
        File second = Media.clip(media.getRoot(), "second", 3);
        for (File clip : new File[]{first, second}) {
            // Robolectric's retriever reports no size unless one is registered, so both clips are
            // given the same 320x240.
            ShadowMediaMetadataRetriever.addMetadata(clip.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
            ShadowMediaMetadataRetriever.addMetadata(clip.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        }
        MergeVideos activity = Robolectric.setupActivity(MergeVideos.class);
        activity.findViewById(R.id.selectVideo1).performClick();
        Media.pick(activity, first);
        activity.findViewById(R.id.selectVideo2).performClick();
        Media.pick(activity, second);
        activity.findViewById(R.id.add).performClick();

        assertEquals(CREATED, Media.awaitToastAfterRun(activity.workFolder));
        File out = Media.onlyOutput("ConcatenateVideo");
        // The merged file is named after the first clip.
        assertTrue(out.getName().matches("first\\d+\\.mp4"));
        // The 2 s and 3 s clips join into 5 s.
        assertEquals(5.0, Media.duration(out), 0.2);
    }

    @Test
    public void cancelStopsFfmpegAndLeavesNoOutput() throws Exception {
        // 300 s at 2 frames per second, so ffmpeg is still running when the cancel comes.
        File longClip = Media.ffmpeg(media.getRoot(), "long.mp4", "-f", "lavfi", "-i",
                "testsrc=size=64x48:rate=2:duration=300", "-c:v", "mpeg4");
        RotateVideo activity = Robolectric.setupActivity(RotateVideo.class);
        activity.findViewById(R.id.textView).performClick();
        Media.pick(activity, longClip);
        activity.findViewById(R.id.button).performClick();

        // Waits until the run's log shows a time= progress line, the same field ProgressCalculator
        // reads, so the cancel reaches a running ffmpeg.
        Media.awaitLog(activity.workFolder, "time=", 30000);
        Media.cancel(activity.progressBar);

        assertEquals("Process stopped !!!", Media.awaitToast());
        // A cancelled run leaves no partial file in the output folder.
        assertEquals(0, Media.outputFolder("Rotate").listFiles().length);
    }

    @Test
    public void cancelBeforeFfmpegStartsStopsTheRunAndDeletesNoEarlierFile() throws Exception {
        // Holds the background work before any job starts, so each cancel below happens before
        // ffmpeg begins.
        Media.holdBackgroundWork();
        File clip = Media.clip(media.getRoot(), "clip", 1);
        ConvertToMP3 activity = Robolectric.setupActivity(ConvertToMP3.class);
        activity.findViewById(R.id.textView).performClick();
        Media.pick(activity, clip);
        activity.findViewById(R.id.button).performClick();
        Media.cancel(activity.progressBar);
        Media.startHeldWork();
        assertEquals("Process stopped !!!", Media.awaitToast());

        // A name with no dot is kept whole.
        activity.findViewById(R.id.button).performClick();
        Media.startHeldWork();
        assertEquals(CREATED, Media.awaitToastAfterRun(activity.workFolder));
        File earlier = Media.onlyOutput("ConvertedMP3");
        // The name "clip" has no dot, and the output keeps it whole before the digits.
        assertTrue(earlier.getName().matches("clip\\d+\\.mp3"));

        activity.findViewById(R.id.button).performClick();
        Media.cancel(activity.progressBar);
        // Cancelling the next run must not delete the output of the earlier, finished run.
        assertTrue(earlier.exists());
        Media.startHeldWork();
        assertEquals("Process stopped !!!", Media.awaitToast());

        RotateVideo rotate = Robolectric.setupActivity(RotateVideo.class);
        rotate.findViewById(R.id.textView).performClick();
        Media.pick(rotate, clip);
        rotate.findViewById(R.id.button).performClick();
        Media.cancel(rotate.progressBar);
        Media.startHeldWork();
        assertEquals("Process stopped !!!", Media.awaitToast());
        assertEquals(0, Media.outputFolder("Rotate").listFiles().length);

        ReEncode reEncode = Robolectric.setupActivity(ReEncode.class);
        reEncode.findViewById(R.id.selectVideo).performClick();
        Media.pick(reEncode, clip);
        reEncode.findViewById(R.id.selectAudio).performClick();
        Media.pick(reEncode, Media.song(media.getRoot(), "song.mp3", 1));
        reEncode.findViewById(R.id.add).performClick();
        Media.cancel(reEncode.progressBar);
        Media.startHeldWork();
        assertEquals("Process stopped !!!", Media.awaitToast());
        assertEquals(0, Media.outputFolder("ReEncode").listFiles().length);
    }

    @Test
    public void anUnreadableFileFails() throws Exception {
        File broken = media.newFile("broken.mp4");
        // Plain text bytes with a video name, which ffmpeg can't decode.
        Files.write(broken.toPath(), "not a video".getBytes());
        RemoveAudio activity = Robolectric.setupActivity(RemoveAudio.class);
        activity.findViewById(R.id.textView).performClick();
        Media.pick(activity, broken);
        activity.findViewById(R.id.button).performClick();

        assertEquals("Cannot change the selected video file !!!", Media.awaitToastAfterRun(activity.workFolder));
        assertFalse(activity.progressBar.isShowing());
        assertEquals(0, Media.outputFolder("RemoveSound").listFiles().length);
    }

    @Test
    public void jobsWaitForTheirFiles() throws Exception {
        ConvertToMP3 convert = Robolectric.setupActivity(ConvertToMP3.class);
        convert.findViewById(R.id.button).performClick();
        assertEquals("Select video first", ShadowToast.getTextOfLatestToast());

        ReEncode reEncode = Robolectric.setupActivity(ReEncode.class);
        reEncode.findViewById(R.id.add).performClick();
        // With nothing picked, the video is asked for first; the audio is asked for only once a
        // video is chosen.
        assertEquals("Select video first", ShadowToast.getTextOfLatestToast());
        reEncode.findViewById(R.id.selectVideo).performClick();
        Media.pick(reEncode, Media.clip(media.getRoot(), "clip.mp4", 1));
        reEncode.findViewById(R.id.add).performClick();
        assertEquals("Select audio first", ShadowToast.getTextOfLatestToast());
    }
}
