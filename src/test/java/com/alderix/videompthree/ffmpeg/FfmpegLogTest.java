/*
 * Feeds vk.log contents, written in the form of ffmpeg's output and the LoadJNI stub's last line,
 * to GeneralUtils.getReturnCodeFromLog and ProgressCalculator.calcProgress. The outcome stays
 * empty and progress 0 until a timed status line or an outcome line appears. While running,
 * progress is the latest time over the first Duration, kept below 100. Any outcome line gives its
 * status text and progress 100.
 */
package com.alderix.videompthree.ffmpeg;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;

/** How the screens read an ffmpeg run's outcome and progress from vk.log. */
public class FfmpegLogTest {

    /**
     * ffmpeg's input header, whose 10-second Duration is the total that progress is measured
     * against.
     */
    private static final String HEAD = "Input #0, mov,mp4, from 'clip.mp4':\n  Duration: 00:00:10.00, start: 0.000000\n";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes the text to a new temporary file and returns its absolute path.
     */
    private String log(String text) throws Exception {
        File log = folder.newFile();
        Files.write(log.toPath(), text.getBytes());
        return log.getAbsolutePath();
    }

    @Test
    public void noLogOrNoOutcomeYet() throws Exception {
        String missing = new File(folder.getRoot(), "vk.log").getAbsolutePath();
        assertEquals("", GeneralUtils.getReturnCodeFromLog(missing));
        assertEquals(0, new ProgressCalculator(missing).calcProgress());

        // A first status line with time=N/A gives neither an outcome nor progress.
        String started = log(HEAD + "frame=    0 fps=0.0 q=0.0 size=       0kB time=N/A bitrate=N/A\r");
        assertEquals("", GeneralUtils.getReturnCodeFromLog(started));
        assertEquals(0, new ProgressCalculator(started).calcProgress());
    }

    @Test
    public void runningGivesTheLatestTimeOverTheDurationBelowOneHundred() throws Exception {
        // Status lines end in a carriage return; only the last one counts, 5 of 10 seconds, giving
        // 50.
        String running = log(HEAD + "size=1kB time=00:00:02.50 bitrate=1kbits/s\rsize=2kB time=00:00:05.00 bitrate=1kbits/s\r");
        assertEquals(50, new ProgressCalculator(running).calcProgress());

        // Only the first Duration counts: 12 of 10 seconds would be 120, so 99 is reported while
        // the run has no outcome.
        String pastTheFirstInput = log(HEAD + "  Duration: 00:00:20.00\nsize=2kB time=00:00:12.00 bitrate=1kbits/s\r");
        assertEquals(99, new ProgressCalculator(pastTheFirstInput).calcProgress());
    }

    @Test
    public void eachOutcomeEndsTheProgress() throws Exception {
        String[][] outcomes = {{"vk run ended, exit code: 0", "Transcoding Status: Finished OK"},
                {"vk run ended, exit code: 1", "Transcoding Status: Failed"},
                {"vk run stopped by fExit", "Transcoding Status: Stopped"}};
        for (String[] outcome : outcomes) {
            // The outcome line follows the status lines on its own line, as LoadJNI appends it
            // after ffmpeg ends.
            String ended = log(HEAD + "size=2kB time=00:00:05.00 bitrate=1kbits/s\r\n" + outcome[0] + "\n");
            assertEquals(outcome[1], GeneralUtils.getReturnCodeFromLog(ended));
            assertEquals(100, new ProgressCalculator(ended).calcProgress());
        }
    }
}
