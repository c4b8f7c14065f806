/*
 * Holds one public constant, the string "ffmpeg", under the name TAG.
 */
package com.alderix.videompthree.ffmpeg;

public class Prefs {
    public static final String TAG = "ffmpeg";
}
