/*
 * Builds the launcher screen. onCreate sets the layout, then fills the toolbar, then builds the
 * list, in that order. The list has one row per entry in screens: the row text comes from
 * TabImageText at the same index, the adapter adds the image at that index, and a tap opens
 * screens at that index. All three lookups share one position, so their order must stay aligned.
 */
package com.alderix.videompthree.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alderix.videompthree.R;
import com.alderix.videompthree.utils.TabImageText;

import java.util.ArrayList;

/**
 * The launcher: the seven tools as a list, row i with TabImageText's image and text at i, and a
 * button to the list of made files. The interstitial ad is started once, when the app is launched.
 */
public class MainActivity extends AppCompatActivity {

    /** Row i opens screens[i]. */
    static final Class<?>[] screens = {ConvertToMP3.class, RemoveAudio.class, ReEncode.class,
            CutAudio.class, RotateVideo.class, CutVideo.class, MergeVideos.class};

    Toolbar toolbar;
    ListView toolsList;
    Button fileListButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initToolbar and initUi, because both look up their views in this
        // layout; calling either one first gives null views.
        setContentView(R.layout.activity_main);
        initToolbar();
        initUi();
        // The bundle is null only on a first creation, so recreating the activity, for example
        // after a rotation, doesn't start the ad again.
        if (savedInstanceState == null) {
            startActivity(new Intent(this, AdInterstitial.class));
        }
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.app_name));
        toolbar.setTitleTextColor(getResources().getColor(R.color.background_window));
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        setSupportActionBar(toolbar);
    }

    private void initUi() {
        ArrayList<String> texts = new ArrayList<>();
        // The loop bound is screens.length, so adding a screen also needs TabImageText to have a
        // text and an image for the new index.
        for (int i = 0; i < screens.length; i++) {
            texts.add(TabImageText.getTabText(i));
        }
        toolsList = (ListView) findViewById(R.id.tools_list);
        toolsList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, texts) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The cast holds because android.R.layout.simple_list_item_1 is a single TextView;
                // super also reuses convertView and sets the row text.
                TextView row = (TextView) super.getView(position, convertView, parent);
                // Puts the image to the left of the text; each 0 means no drawable on that side.
                row.setCompoundDrawablesWithIntrinsicBounds(TabImageText.getImageResource(position), 0, 0, 0);
                return row;
            }
        });
        toolsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position indexes screens directly, e.g. row 0 opens ConvertToMP3 and
                // row 6 opens MergeVideos.
                startActivity(new Intent(MainActivity.this, screens[position]));
            }
        });

        fileListButton = (Button) findViewById(R.id.file_list);
        fileListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, FileList.class));
            }
        });
    }
}
