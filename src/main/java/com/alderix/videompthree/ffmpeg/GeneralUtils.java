package com.alderix.videompthree.ffmpeg;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers for the ffmpeg runs: the app's version, deleting files and reading vk.log.
 */
public class GeneralUtils {

    /** The last line that LoadJNI writes into vk.log when ffmpeg ends or fExit stops it. */
    private static final Pattern EXIT_CODE = Pattern.compile("vk run ended, exit code: (-?\\d+)");
    private static final String STOPPED = "vk run stopped by fExit";

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static void deleteFileUtil(String path) {
        File file = new File(path);
        if (file.exists() && !file.delete()) {
            Log.w(Prefs.TAG, "Could not delete " + path);
        }
    }

    /**
     * The run's outcome as the screens compare it, or "" when the log is missing or holds no
     * outcome yet.
     */
    public static String getReturnCodeFromLog(String logPath) {
        return returnCodeOf(readLog(logPath));
    }

    /** getReturnCodeFromLog on a log that has been read already. */
    static String returnCodeOf(String log) {
        if (log.contains(STOPPED)) {
            return "Transcoding Status: Stopped";
        }
        Matcher matcher = EXIT_CODE.matcher(log);
        if (matcher.find()) {
            return matcher.group(1).equals("0") ? "Transcoding Status: Finished OK" : "Transcoding Status: Failed";
        }
        return "";
    }

    /** The whole log, or "" when it can't be read. */
    static String readLog(String logPath) {
        StringBuilder log = new StringBuilder();
        try {
            FileReader reader = new FileReader(logPath);
            try {
                char[] buffer = new char[8192];
                int read;
                while ((read = reader.read(buffer)) != -1) {
                    log.append(buffer, 0, read);
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            return "";
        }
        return log.toString();
    }
}
