/*
 * Stand-in for the native ffmpeg loader library, which can't be had: it hands the command line on
 * to the machine's ffmpeg program. ffmpeg's output goes into workFolder + "vk.log" as it runs; when
 * ffmpeg ends, a last line tells the outcome, "vk run ended, exit code: <code>" or, when fExit
 * stopped it, "vk run stopped by fExit".
 */
package com.netcompss.loader;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class LoadJNI {

    private static final String EXIT_CODE_LINE = "vk run ended, exit code: ";
    private static final String STOPPED_LINE = "vk run stopped by fExit";

    private Process process;
    private boolean stopped;

    /** Runs args (args[0] is "ffmpeg") with nothing on its standard input; returns when it ends. */
    public void run(String[] args, String workFolder, Context context) throws IOException, InterruptedException {
        File log = new File(workFolder + "vk.log");
        Process started;
        synchronized (this) {
            if (!stopped) {
                process = new ProcessBuilder(args).redirectErrorStream(true)
                        .redirectOutput(ProcessBuilder.Redirect.appendTo(log)).start();
                process.getOutputStream().close();
            }
            started = process;
        }
        int code = started == null ? -1 : started.waitFor();
        FileWriter writer = new FileWriter(log, true);
        try {
            writer.write("\n" + (isStopped() ? STOPPED_LINE : EXIT_CODE_LINE + code) + "\n");
        } finally {
            writer.close();
        }
    }

    /** Stops the running ffmpeg; a run that has not started yet won't start. */
    public synchronized void fExit(Context context) {
        stopped = true;
        if (process != null) {
            process.destroy();
        }
    }

    private synchronized boolean isStopped() {
        return stopped;
    }
}
