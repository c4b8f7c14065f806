package com.alderix.videompthree.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.Toast;

import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

/** Test media made with the machine's ffmpeg, the file pickers' answers and the wait for a job. */
final class Media {

    /** A clip of the given length: testsrc picture at 15 fps and a sine tone. */
    static File clip(File dir, String name, int seconds) throws Exception {
        return ffmpeg(dir, name, "-f", "lavfi", "-i", "testsrc=size=320x240:rate=15:duration=" + seconds,
                "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds, "-c:v", "mpeg4", "-c:a", "aac", "-f", "mp4");
    }

    static File song(File dir, String name, int seconds) throws Exception {
        return ffmpeg(dir, name, "-f", "lavfi", "-i", "sine=frequency=300:duration=" + seconds, "-c:a", "libmp3lame", "-f", "mp3");
    }

    static File ffmpeg(File dir, String name, String... args) throws Exception {
        File out = new File(dir, name);
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-y"));
        command.addAll(Arrays.asList(args));
        command.add(out.getAbsolutePath());
        run(command);
        return out;
    }

    /** ffprobe's "key=value" lines for the streams' codec, size and bitrate and the duration. */
    static String probe(File file) throws Exception {
        return run(Arrays.asList("ffprobe", "-v", "error", "-show_entries",
                "stream=codec_type,codec_name,width,height,bit_rate:format=duration", "-of", "default=nw=1",
                file.getAbsolutePath()));
    }

    static double duration(File file) throws Exception {
        String probe = probe(file);
        int at = probe.indexOf("duration=") + "duration=".length();
        return Double.parseDouble(probe.substring(at, probe.indexOf('\n', at)));
    }

    static byte[] firstFrameGray(File file) throws Exception {
        Process process = new ProcessBuilder("ffmpeg", "-v", "error", "-i", file.getAbsolutePath(), "-frames:v", "1",
                "-f", "rawvideo", "-pix_fmt", "gray", "-").start();
        byte[] frame = process.getInputStream().readAllBytes();
        assertEquals(0, process.waitFor());
        return frame;
    }

    private static String run(List<String> command) throws IOException, InterruptedException {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(out, 0, process.waitFor());
        return out;
    }

    /** Answers the picker that the activity started last with the file's Uri. */
    static void pick(Activity activity, File file) {
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** Runs the main looper until a new toast shows, as soon as the background task has posted it. */
    static String awaitToast() throws InterruptedException {
        Toast before = ShadowToast.getLatestToast();
        long end = System.currentTimeMillis() + 120000;
        while (ShadowToast.getLatestToast() == before) {
            assertTrue("no toast", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * awaitToast once the run has ended and its progress thread has had time for one more poll,
     * so that onPostExecute reads vk.log last, as on a busy device.
     */
    static String awaitToastAfterRun(String workFolder) throws Exception {
        awaitLog(workFolder, "vk run ", 120000);
        Thread.sleep(600);
        return awaitToast();
    }

    /** Waits, without running the main looper, until the screen's vk.log holds the text. */
    static void awaitLog(String workFolder, String text, long millis) throws Exception {
        File log = new File(workFolder + "vk.log");
        long end = System.currentTimeMillis() + millis;
        while (true) {
            try {
                if (new String(Files.readAllBytes(log.toPath())).contains(text)) {
                    return;
                }
            } catch (NoSuchFileException e) {
                // Not written yet, or a new run has just deleted the last run's log.
            }
            assertTrue("vk.log never held " + text, System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    private static final List<Runnable> held = new ArrayList<>();

    /** From now on the screens' background parts wait until startHeldWork starts them. */
    static void holdBackgroundWork() {
        held.clear();
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable work) {
                held.add(work);
            }
        });
    }

    static void startHeldWork() {
        new Thread(held.remove(0)).start();
    }

    /** Presses Cancel on a screen's progress dialog and lets the screen's handler act on it. */
    static void cancel(ProgressDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static File outputFolder(String name) {
        return new File(Environment.getExternalStorageDirectory(), "EasyVideoConvert/" + name);
    }

    /** The one file that a job wrote into the folder. */
    static File onlyOutput(String folder) {
        File[] files = outputFolder(folder).listFiles();
        assertEquals(1, files.length);
        return files[0];
    }

    private Media() {
    }
}
