/*
 * Maps a tab position from 0 to 6 to a caption and a drawable resource id. Both methods use the
 * same position order, so one index gives matching text and image for a tab.
 */
package com.alderix.videompthree.utils;

import com.alderix.videompthree.R;

public class TabImageText {

    /**
     * Static and shared by every call: a position outside 0 to 6 matches no case and leaves it
     * unchanged, so the previous caption is returned, or the empty string before any match.
     */
    static String text = "";

    public static String getTabText(int position) {
        switch (position) {
            case 0:
                text = " Go ahead convert your videos to mp3 ";
                break;
            case 1:
                text = " Remove audio from video n see the fun ";
                break;
            case 2:
                text = " Change audio of video n see the fun ";
                break;
            case 3:
                text = " Cut audio as per your liking ";
                break;
            case 4:
                text = " Yes you can rotate video as well ";
                break;
            case 5:
                text = " Trim video as per your liking ";
                break;
            case 6:
                text = " Merge two videos with ease ";
                break;

        }
        return text;
    }

    public static int getImageResource(int position) {
        // Stays 0 for a position outside 0 to 6, and Android never assigns 0 as a resource id.
        int imgResource = 0;
        switch (position) {
            case 0:
                imgResource = R.drawable.mp_three;
                break;
            case 1:
                imgResource = R.drawable.remove_audio;
                break;
            case 2:
                imgResource = R.drawable.change_audio_video;
                break;
            case 3:
                imgResource = R.drawable.cut_audio;
                break;
            case 4:
                imgResource = R.drawable.rotate;
                break;
            case 5:
                imgResource = R.drawable.cut_video;
                break;
            case 6:
                imgResource = R.drawable.merge_video;
                break;

        }
        return imgResource;
    }
}
