package com.alderix.videompthree.ffmpeg;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads how far an ffmpeg run has got from its log: the input's "Duration:" and the "time=" of
 * ffmpeg's latest progress line.
 */
public class ProgressCalculator {

    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");

    private final String vkLogPath;
    private double durationSeconds = 0;

    public ProgressCalculator(String vkLogPath) {
        this.vkLogPath = vkLogPath;
    }

    /**
     * 0 until the log shows a duration and a time, then time x 100 / duration, kept below 100
     * while ffmpeg runs; 100 once the log shows that the run has ended, whatever its outcome.
     */
    public int calcProgress() {
        String log = GeneralUtils.readLog(vkLogPath);
        if (!GeneralUtils.returnCodeOf(log).equals("")) {
            return 100;
        }
        if (durationSeconds == 0) {
            Matcher duration = DURATION.matcher(log);
            if (duration.find()) {
                durationSeconds = seconds(duration);
            }
        }
        Matcher time = TIME.matcher(log);
        double timeSeconds = 0;
        while (time.find()) {
            timeSeconds = seconds(time);
        }
        if (durationSeconds == 0 || timeSeconds == 0) {
            return 0;
        }
        return (int) Math.min(99, timeSeconds * 100 / durationSeconds);
    }

    /** Forgets the duration, for the next run. */
    public void initCalcParamsForNextInter() {
        durationSeconds = 0;
    }

    private static double seconds(Matcher matcher) {
        return Integer.parseInt(matcher.group(1)) * 3600 + Integer.parseInt(matcher.group(2)) * 60
                + Double.parseDouble(matcher.group(3));
    }
}
