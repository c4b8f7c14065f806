package com.alderix.videompthree.utils;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

public class GenericUtils {

    private static final Random random = new Random();

    /** A random number from min to max, both included. */
    public static int randInt(int min, int max) {
        return random.nextInt(max - min + 1) + min;
    }

    /** Hands the paths to the media scanner, so that other apps find the files. */
    public static void scanFile(Context context, ArrayList<String> paths) {
        MediaScannerConnection.scanFile(context, paths.toArray(new String[0]), null, null);
    }

    /** Frees a retriever's native resources; from API 29 on, release() declares an IOException. */
    public static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception e) {
        }
    }

    /** The app's output folder on external storage, made when missing. */
    public static String getFolderPath() {
        File folder = new File(Environment.getExternalStorageDirectory() + "/EasyVideoConvert");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder.getAbsolutePath();
    }

    /** A duration as "HH:mm:ss": 83000 gives "00:01:23". */
    public static String convertMillis(long millis) {
        long seconds = millis / 1000;
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
