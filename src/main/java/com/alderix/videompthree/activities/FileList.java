/*
 * Lists the .mp3 and .mp4 files found anywhere under a fixed folder in external storage, newest
 * first, and opens a clicked file in a player chosen by the system. onCreate builds the toolbar
 * and views, sets up two ad placements, then scans the folder. The scan fills two parallel lists,
 * one of display beans shown by the adapter and one of file URIs used on click. A TextView is
 * shown whenever the scan finds no matching files.
 */
package com.alderix.videompthree.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avocarrot.androidsdk.AvocarrotCustom;
import com.avocarrot.androidsdk.AvocarrotCustomListener;
import com.avocarrot.androidsdk.AvocarrotInstream;
import com.avocarrot.androidsdk.CustomModel;
import com.alderix.videompthree.R;
import com.alderix.videompthree.adapter.AdapterFileList;
import com.alderix.videompthree.model.FileBean;
import com.ipaulpro.afilechooser.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.comparator.LastModifiedFileComparator;

public class FileList extends AppCompatActivity {

    ListView listFiles;
    TextView textView2, text;
    ArrayList<String> toBeScanned;
    Uri uriVideo;
    /**
     * Filled in step with beans, so index i of each list refers to the same file.
     */
    ArrayList<Uri> uris;
    ArrayList<FileBean> beans;
    /**
     * Wraps beans; it is not set on the ListView directly but handed to the in-stream ad wrapper,
     * which becomes the list's adapter.
     */
    AdapterFileList adapter;
    ProgressBar progressBar;
    Toolbar toolbar;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_list);
        initToolbar();
        initUi();
        setUpAvocarrotAd();
        // initUi must run before this and getFiles, because they use the progress bar, adapter,
        // lists and empty-state text it creates.
        setVisibilty(true);
        getFiles();
        setVisibilty(false);
    }

    private void setUpAvocarrotAd() {

        final RelativeLayout container = findViewById(R.id.avo_container);
        // The ad area stays hidden unless onAdLoaded gets at least one ad; a null or empty result
        // leaves it hidden.
        container.setVisibility(View.GONE);

        final AvocarrotCustom avocarrotCustom = new AvocarrotCustom(this, getString(R.string.avocarrot_api_key), getString(R.string.avocarrot_custom_placement_key));

        avocarrotCustom.setSandbox(false);
        avocarrotCustom.setLogger(true, "ALL");
        avocarrotCustom.setListener(new AvocarrotCustomListener() {
            @Override
            public void onAdLoaded(List<CustomModel> ads) {
                super.onAdLoaded(ads);
                if (ads == null || ads.size() < 1) return;

                // Only the first ad is shown, even when more are returned.
                final CustomModel ad = ads.get(0);

                container.setVisibility(View.VISIBLE);

                final TextView title = findViewById(R.id.avo_ad_headline);
                final ImageView imageView = findViewById(R.id.avo_ad_icon);
                final Button button = findViewById(R.id.avo_ad_button);

                title.setText(ad.getTitle());
                button.setText(ad.getCTAText());

                avocarrotCustom.loadImage(ad, imageView);
                avocarrotCustom.bindView(ad, container);

                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicks on the call-to-action button are passed to the SDK together with
                        // the ad they belong to.
                        avocarrotCustom.handleClick(ad);
                    }
                });
            }
        });

        // Load the custom ad for the placement key
        avocarrotCustom.loadAd();
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("List of files");
        toolbar.setTitleTextColor(getResources().getColor(R.color.background_window));
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        setSupportActionBar(toolbar);
        // Shows the up arrow, whose android.R.id.home event is handled in onOptionsItemSelected by
        // closing this screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    private void initUi() {


        uris = new ArrayList<>();
        beans = new ArrayList<>();

        adapter = new AdapterFileList(FileList.this, R.layout.list_row, beans);
        listFiles = (ListView) findViewById(R.id.listView1);
        listFiles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                System.out.println("Position=" + position);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                if (uris.get(position).toString().contains(".mp3")) {
                    intent.setDataAndType(uris.get(position), "audio/*");
                    startActivity(intent);
                } else if (uris.get(position).toString().contains(".mp4")) {
                    intent.setDataAndType(uris.get(position), "video/*");
                    startActivity(intent);
                }

            }
        });


        AvocarrotInstream myInStreamAd1 = new AvocarrotInstream(adapter, this, getString(R.string.avocarrot_api_key), getString(R.string.avocarrot_natural_list_key));

        myInStreamAd1.setSandbox(false);
        myInStreamAd1.setLogger(true, "ALL");

        myInStreamAd1.setFrequency(0, 5);

        // The ListView shows the ad wrapper, which draws its rows from the file adapter built
        // above.
        listFiles.setAdapter(myInStreamAd1);

        text = (TextView) findViewById(R.id.textView1);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

    }

    private void getFiles() {

        // The scan root is a fixed subfolder of external storage, searched recursively by
        // getListFiles.
        String path = Environment.getExternalStorageDirectory().toString() + "/EasyVideoConvert";
        Log.d("Files", "Path: " + path);
        File directory = new File(path);


        List<File> results = getListFiles(directory);
        File[] files = new File[results.size()];
        results.toArray(files);

        // Newest files come first, because the reverse comparator orders by descending
        // last-modified time.
        Arrays.sort(files, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
        System.out.println("\nLast Modified Ascending Order (LASTMODIFIED_REVERSE)");

        for (File file : files) {
            FileBean bean = new FileBean();
            System.out.println("File===" + file.getName());

            long fileSizeInBytes = file.length();
            // Convert the bytes to Kilobytes (1 KB = 1024 Bytes)
            long fileSizeInKB = fileSizeInBytes / 1024;
            // Convert the KB to MegaBytes (1 MB = 1024 KBytes)
            double fileSizeInMB = 0;

            // Below 1000 KB the size is shown in whole KB, and from 1000 KB up in MB cut to two
            // decimals. For example, 1,572,864 bytes is 1536 KB, which shows as 1.5 MB, and 1000
            // KB shows as 0.97 MB, since 1000/1024 = 0.976 is truncated rather than rounded.
            if (fileSizeInKB < 1000) {
                bean.setSize(fileSizeInKB + " KB");
            } else {
                fileSizeInMB = fileSizeInKB / 1024.0;
                bean.setSize(truncateTo(fileSizeInMB, 2) + " MB");
            }

            bean.setName(file.getName());
            bean.setDate(String.valueOf(new Date(file.lastModified())));
            //Add file uri in uris list so it can be played when any item is clicked

            uris.add(FileUtils.getUri(file));
            // The bean is added after its URI, so the two lists stay the same length and in the
            // same order.
            beans.add(bean);
            adapter.notifyDataSetChanged();
        }
    }

    private List<File> getListFiles(File parentDir) {
        ArrayList<File> inFiles = new ArrayList<File>();
        // listFiles returns null when the folder is missing or cannot be read, which goes to the
        // else branch and shows the empty-state text.
        File[] files = parentDir.listFiles();
        //Check if no file or folder is found
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    // Every level of the recursion sets the empty-state text. The outermost call
                    // runs last, so the final visibility depends on whether any match was found in
                    // the whole tree.
                    inFiles.addAll(getListFiles(file));
                } else {
                    // The extension match is case-sensitive, so a file named "A.MP3" is skipped.
                    if (file.getName().endsWith(".mp4") || file.getName().endsWith(".mp3")) {
                        inFiles.add(file);
                    }
                }
            }

            //If no mp4 or mp3 file is found in directory
            if (inFiles.size() == 0) {
                setTextVisiblity(true);

            } else {
                setTextVisiblity(false);
            }
        } else {
            //If no file or folder is found
            setTextVisiblity(true);

        }
        return inFiles;
    }

    static double truncateTo(double unroundedNumber, int decimalPlaces) {
        // The int cast drops the extra digits instead of rounding. With 1.4567 and two places,
        // 145.67 becomes 145, and the method returns 1.45.
        int truncatedNumberInt = (int) (unroundedNumber * Math.pow(10, decimalPlaces));
        return truncatedNumberInt / Math.pow(10, decimalPlaces);
    }

    void setVisibilty(boolean state) {

        if (state) {
            // Shows the progress bar for true and removes it from the layout with GONE for false.
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    void setTextVisiblity(boolean state) {
        if (state) {
            // The change is posted through runOnUiThread, so the view is only touched on the UI
            // thread. When called from that thread, it runs right away.
            FileList.this.runOnUiThread(new Runnable() {
                public void run() {
                    text.setVisibility(View.VISIBLE);
                }
            });
        } else {
            FileList.this.runOnUiThread(new Runnable() {
                public void run() {
                    text.setVisibility(View.GONE);
                }
            });
        }
    }
}
