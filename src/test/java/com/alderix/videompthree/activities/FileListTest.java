/*
 * Places files of set sizes and ages in the output subfolders, opens FileList, and reads its rows
 * back through the adapter. The checks cover which files are listed, their newest-first order, the
 * size text, the empty-list message, and the intent that a tap starts.
 */
package com.alderix.videompthree.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alderix.videompthree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.RandomAccessFile;

@RunWith(RobolectricTestRunner.class)
public class FileListTest {

    /**
     * setLength gives the file its size without writing content, and the last-modified time is set
     * the given number of minutes in the past.
     */
    private static File made(String path, long bytes, long minutesAgo) throws Exception {
        File file = new File(Media.outputFolder(""), path);
        file.getParentFile().mkdirs();
        RandomAccessFile data = new RandomAccessFile(file, "rw");
        data.setLength(bytes);
        data.close();
        file.setLastModified(System.currentTimeMillis() - minutesAgo * 60000);
        return file;
    }

    private static String row(ListView list, int position, int textId) {
        // Builds the row with no recycled view, the same way AdapterFileList inflates a row.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(textId)).getText().toString();
    }

    @Test
    public void listsTheMadeFilesNewestFirstWithTheirSizes() throws Exception {
        made("ConvertedMP3/old.mp3", 512 * 1024, 30);
        // One the metadata reader can't open: it stays on disk and in the list.
        File unreadable = made("Rotate/new.mp4", 1536000, 1);
        // Makes the metadata retriever throw for this path, to show that such a file is still
        // listed.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(unreadable.getAbsolutePath()), new IllegalArgumentException());
        made("Rotate/middle.mp3", 2048, 10);
        // The .txt file is left out, so only 3 of the 4 files make rows.
        made("Rotate/notes.txt", 100, 0);
        FileList activity = Robolectric.setupActivity(FileList.class);

        ListView list = activity.findViewById(R.id.listView1);
        assertEquals(3, list.getAdapter().getCount());
        // Rows are newest first, at 1, 10 and 30 minutes old. 1536000 / 1024 / 1024 = 1.4648,
        // shown as "1.46 MB"; 2048 bytes is "2 KB" and 524288 bytes is "512 KB".
        String[][] expected = {{"new.mp4", "1.46 MB"}, {"middle.mp3", "2 KB"}, {"old.mp3", "512 KB"}};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i][0], row(list, i, R.id.txt_name));
            assertEquals(expected[i][1], row(list, i, R.id.txt_size));
        }
        // The no-files message stays hidden while the list has rows.
        assertEquals(View.GONE, activity.findViewById(R.id.textView1).getVisibility());
        assertTrue(unreadable.exists());
    }

    @Test
    public void noFilesShowsTheMessage() {
        // The folder exists but is empty, so the list has no rows and the message shows.
        Media.outputFolder("Rotate").mkdirs();
        FileList activity = Robolectric.setupActivity(FileList.class);

        assertEquals(0, ((ListView) activity.findViewById(R.id.listView1)).getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textView1).getVisibility());
    }

    @Test
    public void aTapPlaysTheFileAsAudioOrVideo() throws Exception {
        File mp3 = made("CutAudioFile/song.mp3", 1000, 5);
        File mp4 = made("CutVideo/clip.mp4", 1000, 1);
        FileList activity = Robolectric.setupActivity(FileList.class);
        ListView list = activity.findViewById(R.id.listView1);

        // Row 0 is the mp4, which at 1 minute old is newer than the mp3; the intent type follows
        // the extension.
        list.performItemClick(null, 0, 0);
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("video/*", video.getType());
        assertEquals(Uri.fromFile(mp4), video.getData());

        list.performItemClick(null, 1, 1);
        Intent audio = shadowOf(activity).getNextStartedActivity();
        assertEquals("audio/*", audio.getType());
        assertEquals(Uri.fromFile(mp3), audio.getData());
    }
}
