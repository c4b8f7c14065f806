/*
 * Stand-in for aFileChooser's FileUtils, which can't be had: turns the Uris that the file pickers
 * give into Files and back.
 */
package com.ipaulpro.afilechooser.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;

public class FileUtils {

    /** A file: Uri gives the File of its path, a content: Uri the path in its "_data" column. */
    public static File getFile(Context context, Uri uri) {
        if ("content".equals(uri.getScheme())) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
            if (cursor == null) {
                return null;
            }
            try {
                return cursor.moveToFirst() && cursor.getString(0) != null ? new File(cursor.getString(0)) : null;
            } finally {
                cursor.close();
            }
        }
        return new File(uri.getPath());
    }

    public static Uri getUri(File file) {
        return Uri.fromFile(file);
    }
}
