/*
 * Lets the user pick a video, choose a start and an end time, and write that section as a new MP4
 * file. The chooser's result fills uriVideo and starts playback. The cut button reads the
 * duration, then two time pickers fill fromTime and toTime, and checkdate checks them before it
 * starts TranscdingBackground. The task shows a progress dialog, builds an ffmpeg argument list
 * and passes it to vk.run, while a polling thread built on vkLogPath moves the bar. folder_path,
 * progressBar and vk are shared by the UI thread, the task, the Cancel handler and onPostExecute,
 * which reads the run's status from the log and then deletes, scans or reports the output.
 */
package com.alderix.videompthree.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.avocarrot.androidsdk.AvocarrotCustom;
import com.avocarrot.androidsdk.AvocarrotCustomListener;
import com.avocarrot.androidsdk.CustomModel;
import com.alderix.videompthree.R;
import com.alderix.videompthree.ffmpeg.GeneralUtils;
import com.alderix.videompthree.ffmpeg.ProgressCalculator;
import com.alderix.videompthree.utils.GenericUtils;
import com.alderix.videompthree.utils.MyTimePickerDialog;
import com.alderix.videompthree.utils.TimePicker;
import com.ipaulpro.afilechooser.utils.FileUtils;
import com.netcompss.loader.LoadJNI;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Handles its own clicks, so onClick dispatches by view id for the pick text, the clear icon and
 * the cut button.
 */
public class CutVideo extends AppCompatActivity implements View.OnClickListener{

    /**
     * Request code for the chooser opened from the text view; onActivityResult loads the returned
     * URI only when this code comes back.
     */
    public static final int VIDEO_REQUEST_CODE = 1;
    VideoView videoView;
    /**
     * Null until a video is chosen, and null again after the clear icon is tapped; while it is
     * null the cut button shows a toast and does nothing else.
     */
    Uri uriVideo = null;
    TextView textview;
    Button button;
    MediaController mediaController;
    Toolbar toolbar;
    ImageView cancel_image;
    LoadJNI vk;
    /**
     * Created anew in each onPreExecute. The Cancel handler dismisses it, and the progress thread
     * both sets its value and dismisses it.
     */
    public ProgressDialog progressBar;
    /**
     * The app's private files directory with a trailing slash; vk.run receives it, and vk.log
     * lives in it.
     */
    String workFolder = null;
    String vkLogPath = null;
    String progressTitle = "";
    String progressMsg = "";

    int id = 1;
    /**
     * Code sent by the dialog's Cancel button. Any message dismisses the dialog, but only this
     * code also calls vk.fExit and deletes the output.
     */
    private final int STOP_TRANSCODING_MSG = -1;
    /**
     * Holds the value from GenericUtils.getFolderPath at start, then "" from onPreExecute, then
     * the full .mp4 path built in doInBackground. onPostExecute and the handler delete the file at
     * this path on failure or stop.
     */
    String folder_path = "";
    /**
     * Duration in milliseconds as text from the metadata retriever, or null if the file reports
     * none.
     */
    String durationOfVideo = "";
    /**
     * fromTime and toTime hold the picked times as HH:mm:ss, such as 00:01:05. times holds the
     * converted total duration that checkdate parses as the limit.
     */
    String fromTime = "", toTime = "", times="";
    /**
     * Created while the activity is built, so handleMessage runs on that thread; the Cancel button
     * reaches vk.fExit through this handler.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Log.i("ffmpeg", "Handler got message");
            // A message that arrives before any task has run finds progressBar null and does
            // nothing.
            if (progressBar != null) {
                progressBar.dismiss();
                if (msg.what == STOP_TRANSCODING_MSG) {
                    Log.i("ffmpeg", "Got cancel message, calling fexit");
                    vk.fExit(CutVideo.this);
                    try {
                        // folder_path holds the output file chosen in doInBackground, or ""
                        // before that, so a cancelled run removes only its partial output.
                        File f = new File(folder_path);
                        if (f.exists()) {
                            f.delete();
                        }
                    } catch (Exception e) {
                    }
                }
            }
        };
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come first, since each init step below looks up views in that
        // layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cut_video);
        initToolbar();
        initUi();
        setUpWorkFolder();
        setUpAvocarrotAdTop();
        setUpAvocarrotAd();
    }

    /**
     * Sets the paths used later: workFolder for vk.run and the log, vkLogPath for progress
     * polling, and folder_path for the output.
     */
    private void setUpWorkFolder() {

        workFolder = getFilesDir() + "/";

        Log.i("ffmpeg", getString(R.string.app_name) + " version: " + GeneralUtils.getVersionName(this));


        workFolder = getFilesDir() + "/";
        Log.i("ffmpeg", "workFolder (license and logs location) path: " + workFolder);

        vkLogPath = workFolder + "vk.log";
        folder_path = GenericUtils.getFolderPath();
    }

    /**
     * Installs the toolbar as the action bar with the up arrow, which onOptionsItemSelected turns
     * into finish().
     */
    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Cut Video");
        toolbar.setTitleTextColor(getResources().getColor(R.color.background_window));
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

         }

    /**
     * Routes the pick text, the clear icon and the cut button to this activity's onClick. The
     * media controller is attached to the video view later, when a video loads.
     */
    private void initUi() {
        videoView = (VideoView) findViewById(R.id.videoView);
        mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);

        textview = (TextView) findViewById(R.id.textView);
        textview.setOnClickListener(this);

        cancel_image = (ImageView) findViewById(R.id.cancel_video);
        cancel_image.setOnClickListener(this);

        button = (Button) findViewById(R.id.button);
        button.setOnClickListener(this);
    }

    /**
     * Keeps the bottom ad container hidden until the ad library reports at least one ad. It then
     * fills the headline, icon and button from the first ad only and forwards button taps to
     * handleClick. A load with no ads leaves the container hidden.
     */
    private void setUpAvocarrotAd() {
        final RelativeLayout container = (RelativeLayout) findViewById(R.id.avo_container);
        container.setVisibility(View.GONE);

        final AvocarrotCustom avocarrotCustom =
                new AvocarrotCustom(this, getString(R.string.avocarrot_api_key), getString(R.string.avocarrot_custom_placement_key));
        avocarrotCustom.setSandbox(false);
        avocarrotCustom.setLogger(true, "ALL");

        avocarrotCustom.setListener(new AvocarrotCustomListener() {
            @Override
            public void onAdLoaded(List<CustomModel> ads) {
                super.onAdLoaded(ads);
                if(ads != null && ads.size() >= 1) {

                    CustomModel ad = ads.get(0);
                    container.setVisibility(View.VISIBLE);
                    TextView title = (TextView)findViewById(R.id.avo_ad_headline);;
                    ImageView imageView = (ImageView)findViewById(R.id.avo_ad_icon);
                    Button button = (Button)findViewById(R.id.avo_ad_button);

                    // create your ad UI and set the data
                    title.setText(ad.getTitle());
                    button.setText(ad.getCTAText());
                    avocarrotCustom.loadImage(ad, imageView);

                    // bind the ad to its container
                    avocarrotCustom.bindView(ad, container);

                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            avocarrotCustom.handleClick(ad);
                        }
                    });
                }
            }
        });
        avocarrotCustom.loadAd();
    }

    /**
     * Same flow as setUpAvocarrotAd, but for the top container and its _top views; each slot has
     * its own AvocarrotCustom instance and listener.
     */
    private void setUpAvocarrotAdTop() {
        final RelativeLayout container = (RelativeLayout) findViewById(R.id.avo_container_top);
        container.setVisibility(View.GONE);

        final AvocarrotCustom avocarrotCustom =
                new AvocarrotCustom(this, getString(R.string.avocarrot_api_key), getString(R.string.avocarrot_custom_placement_key));
        avocarrotCustom.setSandbox(false);
        avocarrotCustom.setLogger(true, "ALL");

        avocarrotCustom.setListener(new AvocarrotCustomListener() {
            @Override
            public void onAdLoaded(List<CustomModel> ads) {
                super.onAdLoaded(ads);
                if(ads != null && ads.size() >= 1) {

                    CustomModel ad = ads.get(0);
                    container.setVisibility(View.VISIBLE);
                    TextView title = (TextView)findViewById(R.id.avo_ad_headline_top);;
                    ImageView imageView = (ImageView)findViewById(R.id.avo_ad_icon_top);
                    Button button = (Button)findViewById(R.id.avo_ad_button_top);

                    // create your ad UI and set the data
                    title.setText(ad.getTitle());
                    button.setText(ad.getCTAText());
                    avocarrotCustom.loadImage(ad, imageView);

                    // bind the ad to its container
                    avocarrotCustom.bindView(ad, container);

                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            avocarrotCustom.handleClick(ad);
                        }
                    });
                }
            }
        });
        avocarrotCustom.loadAd();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen; every item is still passed to the superclass.
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows either the player with its clear icon or the pick text, never both at once.
     */
    private void setVideoViewVisible(boolean setVideoVisible) {
        if (setVideoVisible) {
            videoView.setVisibility(View.VISIBLE);
            textview.setVisibility(View.GONE);
            cancel_image.setVisibility(View.VISIBLE);
        } else {
            videoView.setVisibility(View.GONE);
            textview.setVisibility(View.VISIBLE);
            cancel_image.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel_video:
                // With uriVideo cleared, the cut button shows "Select video first" until a new
                // video is picked.
                uriVideo = null;
                videoView.stopPlayback();
                setVideoViewVisible(false);
                break;
            case R.id.button:
                progressTitle = "Trimming video";
                if(uriVideo == null) {
                    Toast.makeText(CutVideo.this, "Select video first", Toast.LENGTH_SHORT).show();

                } else {
                    System.out.println("URL VIDEO PATH=="+uriVideo.getPath() + "/");
                    // Resolves the content URI to a File, so the retriever can read it by absolute
                    // path.
                    File file = FileUtils.getFile(CutVideo.this, uriVideo);
                    String fileName = file.getName();
                    if (fileName.indexOf(".") >= 0) {
                        fileName = fileName.substring(0, fileName.indexOf("."));
                    }
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(file.getAbsolutePath());
                    // METADATA_KEY_DURATION gives the length in milliseconds as a string, such as
                    // "65000" for 65 s. showPickerFrom parses it with Long.parseLong, which the
                    // null check below protects.
                    durationOfVideo = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    GenericUtils.release(retriever);
                    // Starts the chain: From picker, then To picker, then checkdate, which may
                    // launch the background task. A file without a duration can't be cut.
                    if (durationOfVideo == null)
                        Toast.makeText(CutVideo.this, "Cannot change the selected video file !!!", Toast.LENGTH_SHORT).show();
                    else
                        showPickerFrom(view);
                }
                break;

            case R.id.textView:
                // Opens any app that can return a video; the result arrives in onActivityResult
                // with VIDEO_REQUEST_CODE.
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.setType("video/*");
                startActivityForResult(i, VIDEO_REQUEST_CODE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A chooser closed without a result gives null data and leaves the screen unchanged.
        if (data != null) {
            if (requestCode == VIDEO_REQUEST_CODE) {
                // Shows the player and starts playback at once, with the media controller
                // attached.
                uriVideo = data.getData();
                setVideoViewVisible(true);
                videoView.setMediaController(mediaController);
                videoView.setVideoURI(uriVideo);
                videoView.requestFocus();
                videoView.start();
            } else {
                // A result for any other request code hides the player.
                setVideoViewVisible(false);
            }
        }
    }

    /**
     * Opens the first picker at 00:00:00 with the total duration in its title. Setting a time
     * there stores fromTime and then opens the To picker, so the start time is always set before
     * the end time.
     */
    public void showPickerFrom(View v) {
        times = GenericUtils.convertMillis(Long.parseLong(durationOfVideo));
        System.out.println("mmm" + times);
        MyTimePickerDialog mTimePicker = new MyTimePickerDialog(this,"FromTime -Total Duration: " + times, new MyTimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute, int seconds) {

                // Each part is zero-padded to two digits, so 1 h 5 min 3 s gives "01:05:03", the
                // HH:mm:ss form that checkdate parses.
                fromTime = String.format("%02d",selectedHour) + ":" + String.format("%02d",selectedMinute) + ":" + String.format("%02d",seconds);
                System.out.println("FromTime="+fromTime);

                showPickerTo(v);
            }
        },0, 0, 0, true);

        mTimePicker.show();
    }

    /**
     * Second picker. Setting a time stores toTime, rewrites progressMsg with both times and hands
     * the pair to checkdate.
     */
    public void showPickerTo(View v) {
        times = GenericUtils.convertMillis(Long.parseLong(durationOfVideo));
        System.out.println("mmm" + times);
        MyTimePickerDialog mTimePicker = new MyTimePickerDialog(this,"To -Total Duration: " + times, new MyTimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute, int seconds) {

                toTime = String.format("%02d", selectedHour) + ":" + String.format("%02d",selectedMinute) + ":" + String.format("%02d",seconds);
                System.out.println("ToTime="+toTime);

                // onPreExecute replaces this message before the dialog is shown.
                progressMsg = "Time:" + fromTime + "-" + toTime + "\nPress the cancel button to end the operation";

                checkdate(fromTime, toTime);
            }
        }, 0, 0, 0, true);

        mTimePicker.show();
    }

    /**
     * Parses the start, the end and the total duration with the same HH:mm:ss pattern. All three
     * fall on the same base date, so the difference of their getTime values compares them as spans
     * of milliseconds. The task starts only when the end is not after the total duration, which
     * is in whole seconds, and the start is before the end.
     */
    public void checkdate(String st1, String st2){

        SimpleDateFormat sdf = new SimpleDateFormat( "HH:mm:ss");

        Date d1 = null;
        Date d2 = null;
        Date d3 = null;

        try {
            d1 = sdf.parse(st1);
            d2 = sdf.parse(st2);
            d3 = sdf.parse(times);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        System.out.println("1. " + sdf.format(d1).toUpperCase());
        System.out.println("2. " + sdf.format(d2).toUpperCase());
        if(compareToOne(d1,d3)< 0) {



        }
        // Example with a total of 00:01:00: a start of 00:00:10 and an end of 00:00:40 give d2 -
        // d3 = -20000 and d1 - d2 = -30000, so the task starts.
        if(compareToTwo(d2,d3)<= 0) {
            if ((compareTo(d1, d2)) < 0) {
                System.out.println("d1 is before d2");

                System.out.println("correct input....");

                new TranscdingBackground(this).execute(folder_path);

            } else if ((compareTo(d1, d2)) > 0) {
                // A start of 00:00:50 and an end of 00:00:20 land here, because d1 - d2 = 30000 >
                // 0.
                System.out.println("d1 is after d2");

                System.out.println("From time greater....");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(CutVideo.this, "From time greater than duration !!!", Toast.LENGTH_LONG).show();
                    }
                });

            } else {
                System.out.println("d1 is equal to d2");

                System.out.println("equal time...");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(CutVideo.this, "Both from and to times are equal !!!", Toast.LENGTH_LONG).show();
                    }
                });

            }
        } if(compareToTwo(d2,d3)> 0) {

            // Reached when the end is past the total, such as 00:01:30 against 00:01:00. No task
            // starts then, since the block above needs d2 - d3 <= 0.
            System.out.println("To time greater then duration");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(CutVideo.this, "To time greater then duration !!!", Toast.LENGTH_LONG).show();
                }
            });

        } if(compareToOne(d1,d3)> 0) {

            // This check runs on its own. With a start of 00:01:10, an end of 00:00:40 and a total
            // of 00:01:00, this toast follows the one shown for d1 being after d2.
            System.out.println("From time greater then duration");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(CutVideo.this, "From time greater then duration !!!", Toast.LENGTH_LONG).show();
                }
            });

        }
    }

    /**
     * Returns the millisecond difference, so its sign alone gives the order: negative when date1
     * is earlier, zero when the two are equal.
     */
    public static long compareTo(Date date1, Date date2) {
        return date1.getTime() - date2.getTime();
    }

    /**
     * Same difference as compareTo; checkdate uses it to compare the start with the total.
     */
    public static long compareToOne(Date date1, Date date2) {
        return date1.getTime() - date2.getTime();
    }

    /**
     * Same difference again; checkdate uses it to compare the end with the total.
     */
    public static long compareToTwo(Date date2, Date date3) {
        return date2.getTime() - date3.getTime();
    }


    /**
     * Runs one cut. onPreExecute sets up the dialog on the UI thread, doInBackground builds and
     * runs the command off it, and onPostExecute reports the outcome. It reads fromTime, toTime,
     * uriVideo and workFolder from the activity and writes folder_path.
     */
    public class TranscdingBackground extends AsyncTask<String, Integer, Integer> {
        /**
         * The activity itself, used for the dialog, toasts, the power service and resolving the
         * file.
         */
        Context _act;

        public TranscdingBackground(Context act) {
            this._act = act;
        }

        @Override
        protected void onPreExecute() {
            progressTitle = "Trimming video...";
            progressMsg = "Press the cancel button to end the operation";
            // Made before the dialog shows, so that Cancel also stops a run whose ffmpeg has not
            // started yet; folder_path is cleared so that such a Cancel deletes no earlier output.
            vk = new LoadJNI();
            folder_path = "";
            progressBar = new ProgressDialog(_act);
            progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressBar.setTitle(progressTitle);
            progressBar.setIcon(R.mipmap.ic_launcher);
            progressBar.setMessage(progressMsg);
            progressBar.setMax(100);
            progressBar.setProgress(0);
            // Back and outside taps can't close the dialog, so it closes through the Cancel button
            // or the progress thread.
            progressBar.setCancelable(false);
            progressBar.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.sendEmptyMessage(STOP_TRANSCODING_MSG);
                }
            });
            progressBar.show();
        }

        @SuppressLint("NewApi")
        @Override
        protected Integer doInBackground(String... paths) {
            Log.i("ffmpeg", "doInBackground started...");

            // Removes any vk.log left by an earlier run. The progress calculator is built on this
            // same path, and onPostExecute reads the status from vk.log in workFolder.
            GeneralUtils.deleteFileUtil(workFolder + "vk.log");
            PowerManager powerManager = (PowerManager)_act.getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running while the screen is off. The finally block
            // after vk.run releases it, even when that call throws.
            PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "VK_LOCK");
            Log.d("ffmpeg", "Acquire wake lock");
            wakeLock.acquire();
            System.out.println("URL VIDEO PATH=="+uriVideo.getPath() + "/");
            File file = FileUtils.getFile(_act, uriVideo);
            String fileName = file.getName();
            // Keeps the text before the first dot, so "clip.v2.mp4" becomes "clip". A name with no
            // dot is kept whole.
            if (fileName.indexOf(".") >= 0) {
                fileName = fileName.substring(0, fileName.indexOf("."));
            }
            MediaMetadataRetriever metaRetriver = new MediaMetadataRetriever();
            // Fallback for the -s size, used when no frame can be read.
            String videoSize = "640x480";
            metaRetriver.setDataSource(file.getAbsolutePath());
            String videoBitrate = metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);

            metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER);
            metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);

            System.out.println("BitRate" + videoBitrate);

            try {

                metaRetriver.setDataSource(file.getAbsolutePath());

                // The frame's width and height set the output size, so a 1280 by 720 frame gives
                // "1280x720". A null frame throws on getHeight, the catch swallows it, and 640x480
                // stays.
                Bitmap bmp = metaRetriver.getFrameAtTime();
                int videoHeight = bmp.getHeight();
                int videoWidth = bmp.getWidth();

                System.out.println("videoHeight ="+videoHeight);
                System.out.println("videoWidth  ="+videoWidth);
                videoSize = String.valueOf(videoWidth) + "x"+ String.valueOf(videoHeight);
            } catch (Exception ex) {
                System.out.println("Exception");
            }
            GenericUtils.release(metaRetriver);
            vkLogPath = workFolder+"vk.log";

            // Both branches build the same folder under external storage and create it if it is
            // missing.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                File folder = new File(Environment.getExternalStorageDirectory() +
                        "/" + "EasyVideoConvert" + "/" + "CutVideo");

                folder_path = folder.getAbsolutePath();

                if (!folder.exists()) {
                    folder.mkdirs();
                }
                // The output name is the stripped file name plus a number from
                // GenericUtils.randInt(1, 200), such as clip57.mp4 in EasyVideoConvert/CutVideo.
                folder_path = folder_path + "/" + fileName + String.valueOf(GenericUtils.randInt(1, 200)) + ".mp4";
            }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                File folder = new File(Environment.getExternalStorageDirectory() +
                        "/" + "EasyVideoConvert" + "/" + "CutVideo");

                folder_path = folder.getAbsolutePath();

                if (!folder.exists()) {
                    folder.mkdirs();
                }
                folder_path = folder_path + "/" + fileName + String.valueOf(GenericUtils.randInt(1, 200)) + ".mp4";

            }
            // -ss and -to come before -i, so ffmpeg reads the input from the From time to the To
            // time. The ".000" adds a milliseconds part, so "00:01:05" becomes "00:01:05.000". -y
            // lets ffmpeg overwrite an existing file that drew the same random name. The output is
            // re-encoded as MPEG-4 video at 15 fps, with stereo audio at 22050 Hz.
            String[] complexCommandCutVideo = {"ffmpeg","-ss",fromTime + ".000","-to",toTime + ".000","-y","-i",file.getAbsolutePath(),"-strict","experimental","-s",videoSize,"-r","15","-vcodec","mpeg4","-b","2097152","-ab","48000","-ac","2","-b","2097152","-ar","22050",folder_path};


            try {
                // Calculating the progress percentage.
                new Thread() {
                    // Built on vkLogPath, the same file that was deleted at the start of
                    // doInBackground.
                    ProgressCalculator pc = new ProgressCalculator(vkLogPath);

                    // Started before the vk.run call below and runs alongside it, polling every
                    // 300 ms. A result of 0 leaves the bar as it is, values under 100 move it, and
                    // 100 dismisses the dialog and ends the thread. Any exception, such as from
                    // sleep, also ends it.
                    public void run() {
                        Log.d("ffmpeg", "Progress update started");
                        try {
                            while (true) {
                                sleep(300);
                                int progress = pc.calcProgress();
                                if (progress!=0&&progress < 100) {
                                    progressBar.setProgress(progress);
                                } else if (progress == 100) {
                                    Log.i("ffmpeg", "==== progress is 100, exiting Progress update thread");
                                    // Resets the calculator's state, so the next run starts
                                    // counting from zero.
                                    pc.initCalcParamsForNextInter();
                                    progressBar.dismiss();
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            Log.e("threadmessage", e.getMessage());
                        }
                    }
                }.start();

                try {

                        String[] complexCommand = complexCommandCutVideo;
                     // Any Throwable from this call is logged and swallowed, so the task still
                     // reaches onPostExecute, which judges the outcome from the log.
                     vk.run(complexCommand, workFolder, _act);

                } catch (Throwable e) {
                    Log.e("ffmpeg", "vk run exeption.", e);
                } finally {
                    if (wakeLock.isHeld()) {
                        wakeLock.release();
                    } else{
                        Log.i("ffmpeg", "Wake lock is already released, doing nothing");
                    }
                }//end try catch finally
                Log.i("ffmpeg", "doInBackground finished");

            } catch (Exception e) {
                System.out.println("Exception is ="+e.getLocalizedMessage());
            }
            // The result is always 0; onPostExecute takes the outcome from the log instead.
            return Integer.valueOf(0);
        }//end doInBackground

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onCancelled() {
            // Only logs. The Cancel button stops work through handler and does not call cancel on
            // this task.
            Log.i("ffmpeg", "onCancelled");
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Integer result) {
            Log.i("ffmpeg", "onPostExecute");
            super.onPostExecute(result);
            // The status text picks the branch. Failed and Stopped delete the output at
            // folder_path, Finished OK passes it to GenericUtils.scanFile, and any other text
            // shows a generic error.
            String status = GeneralUtils.getReturnCodeFromLog(workFolder + "/vk.log");
            System.out.println("Status is:"+status);
            final String finalStatus = status;
            // onPostExecute already runs on the UI thread, so runOnUiThread runs this Runnable at
            // once.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (finalStatus.equals("Transcoding Status: Failed") ) {

                        try {
                            File f = new File(folder_path);
                            if (f.exists()) {
                                f.delete();
                            }
                        }catch(Exception e){}

                            Toast.makeText(_act,"Cannot change the selected video file !!!", Toast.LENGTH_LONG).show();

                    } else if (finalStatus.equals("Transcoding Status: Stopped")) {

                        try {
                            File f = new File(folder_path);
                            if (f.exists()) {
                                f.delete();
                            }
                        }catch(Exception e){}

                            Toast.makeText(_act, "Process stopped !!!", Toast.LENGTH_LONG).show();

                    } else if (finalStatus.equals("Transcoding Status: Finished OK")) {

                        // Hands the finished file's path to GenericUtils.scanFile as a one-element
                        // list.
                        ArrayList<String> toBeScanned = new ArrayList<String>();
                        toBeScanned.add(folder_path);
                        GenericUtils.scanFile(_act, toBeScanned);


                        Toast.makeText(_act, "File Created !!! Check the EasyVideoConvert folder !!!", Toast.LENGTH_LONG).show();


                    }else{
                        Toast.makeText(_act, "Something went wrong !!!", Toast.LENGTH_LONG).show();
                    }
                }
            });

        }

    }//end background-async task
}
