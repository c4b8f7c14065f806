/*
 * Lets the user pick two videos, shows a thumbnail of each, and joins them with ffmpeg into one
 * MP4 under external storage, while two ad slots stay hidden until the ad SDK returns an ad. Picks
 * come back through onActivityResult, which stores each URI and path in fields and reads the size
 * metadata; the add button starts TranscdingBackground only once both paths are set. The task
 * deletes the old log, builds the output path in folder_path and runs the ffmpeg command through
 * vk, while a second thread turns the log into dialog progress; onPostExecute then reads the final
 * status line from the same log. The dialog's Cancel button posts STOP_TRANSCODING_MSG to handler,
 * which stops vk and deletes whatever folder_path names. vk, folder_path and progressBar are
 * shared by the UI thread, the task's worker thread and the progress thread, so onPreExecute
 * resets them before each run.
 */
package com.alderix.videompthree.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avocarrot.androidsdk.AvocarrotCustom;
import com.avocarrot.androidsdk.AvocarrotCustomListener;
import com.avocarrot.androidsdk.CustomModel;
import com.alderix.videompthree.R;
import com.alderix.videompthree.ffmpeg.GeneralUtils;
import com.alderix.videompthree.ffmpeg.ProgressCalculator;
import com.alderix.videompthree.utils.GenericUtils;
import com.ipaulpro.afilechooser.utils.FileUtils;
import com.netcompss.loader.LoadJNI;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnClickListener itself, so one onClick serves both pick buttons and the add button,
 * told apart by view id.
 */
public class MergeVideos extends AppCompatActivity implements View.OnClickListener {
    /*
controls
 */
    Button selectVideo1,selectVideo2,addIt;
    ImageView videoBitmap1,videoBitmap2;
    /**
     * Content URIs from the picker; doInBackground resolves the input files and the output name
     * from these, not from the path strings.
     */
    Uri uriVideo,uriVideo2;
    /**
     * Stays empty until the first pick succeeds; onClick compares it with "" to decide whether
     * merging may start.
     */
    String videoFilePath = "";
    String videoFilePath2 = "";
    /**
     * Raw metadata strings from MediaMetadataRetriever; width and height must be numeric text for
     * the parse steps in onActivityResult.
     */
    String videoType1,videoWidth1,videoHeight1,videoType2,videoWidth2,videoHeight2;
    double aspectRatio1,aspectRatio2;
    int aspect1,aspect2;
    ArrayList<String> toBeScanned;

    /**
     * App-private files folder with a trailing slash; vk runs with it as the working folder and
     * vk.log is written there.
     */
    String workFolder = null;
    String vkLogPath = null;
    /**
     * Message code the Cancel button sends to handler; any other message only dismisses the
     * dialog.
     */
    private final int STOP_TRANSCODING_MSG = -1;
    /**
     * Output file of the current or last run; handler and onPostExecute delete whatever it names
     * on cancel or failure, so onPreExecute blanks it and doInBackground sets it.
     */
    String folder_path = "";
    /**
     * Native ffmpeg wrapper, replaced by a new instance for each run in onPreExecute; handler
     * calls fExit on whichever instance is current.
     */
    LoadJNI vk;
    /*
    Toolbar
     */
    Toolbar toolbar;
    /**
     * Shared across threads: the progress thread sets and dismisses it, and handler dismisses it
     * on any message.
     */
    public ProgressDialog progressBar;

    // Dismisses the progress dialog; on the cancel message also stops ffmpeg and removes the partial output
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.i("ffmpeg", "Handler got message");
            if (progressBar != null) {
                progressBar.dismiss();
                // fExit is called first to stop the native run; the delete is a no-op when
                // folder_path is still blank or the file never appeared, since exists() is then
                // false.
                if (msg.what == STOP_TRANSCODING_MSG) {
                    Log.i("ffmpeg", "Got cancel message, calling fexit");
                    vk.fExit(MergeVideos.this);
                    try{

                        File f= new File(folder_path);
                        if(f.exists()){
                            f.delete();
                        }
                    }catch(Exception e){

                    }
                }
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merge_videos);
        initToolbar();
        initUi();
        // Sets workFolder and vkLogPath, which the task reads; folder_path gets a starting value
        // that each run replaces.
        setUpWorkFolder();
        setUpAvocarrotAdTop();
        setUpAvocarrotAd();
    }
    private void setUpWorkFolder() {
        workFolder = getFilesDir() + "/";

        Log.i("ffmpeg",
                getString(R.string.app_name) + " version: " +  GeneralUtils.getVersionName(this));
        workFolder = getFilesDir() + "/";
        Log.i("ffmpeg", "workFolder (license and logs location) path: " + workFolder);

        vkLogPath = workFolder + "vk.log";
        folder_path= GenericUtils.getFolderPath();
    }
    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Merge Videos");
        toolbar.setTitleTextColor(getResources().getColor(R.color.background_window));
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar only after setSupportActionBar; the up arrow it
        // enables is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    private void initUi(){
        selectVideo1 = (Button)findViewById(R.id.selectVideo1);
        selectVideo1.setOnClickListener(this);
        selectVideo2 = (Button)findViewById(R.id.selectVideo2);
        selectVideo2.setOnClickListener(this);
        videoBitmap1 = (ImageView)findViewById(R.id.imageView3);
        // imageView3 shows the first pick's thumbnail and imageView1 the second's.
        videoBitmap2 = (ImageView)findViewById(R.id.imageView1);
        addIt = (Button)findViewById(R.id.add);
        addIt.setOnClickListener(this);

    }
    /**
     * Held as a field for the bottom slot, whereas the top slot keeps its instance in a local
     * captured by its listener.
     */
    AvocarrotCustom avocarrotCustom = null;
    private void setUpAvocarrotAd() {

        final RelativeLayout container = (RelativeLayout) findViewById(R.id.avo_container);
        // Hidden until an ad arrives, so an empty or failed load leaves no blank slot.
        container.setVisibility(View.GONE);

        avocarrotCustom = new AvocarrotCustom(this, getString(R.string.avocarrot_api_key),
                getString(R.string.avocarrot_custom_placement_key));
        avocarrotCustom.setSandbox(false);
        avocarrotCustom.setLogger(true, "ALL");

        avocarrotCustom.setListener(new AvocarrotCustomListener() {

            @Override
            public void onAdLoaded(List<CustomModel> ads) {
                super.onAdLoaded(ads);

                // A null or empty list returns early and leaves the slot hidden; only the first ad
                // is ever shown.
                if (ads == null || ads.size() < 1) {
                    return;
                }

                final CustomModel ad = ads.get(0);

                container.setVisibility(View.VISIBLE);

                TextView title = (TextView) findViewById(R.id.avo_ad_headline);
                ImageView imageView = (ImageView) findViewById(R.id.avo_ad_icon);
                Button button = (Button) findViewById(R.id.avo_ad_button);

                title.setText(ad.getTitle());
                button.setText(ad.getCTAText());

                avocarrotCustom.loadImage(ad, imageView);
                avocarrotCustom.bindView(ad, container);

                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        avocarrotCustom.handleClick(ad);
                    }
                });
            }
        });

        avocarrotCustom.loadAd();
    }
    private void setUpAvocarrotAdTop() {

        final RelativeLayout container = (RelativeLayout) findViewById(R.id.avo_container_top);
        // Same flow as setUpAvocarrotAd, but bound to the views with _top ids.
        container.setVisibility(View.GONE);

        final AvocarrotCustom avocarrotCustom = new AvocarrotCustom(this, getString(R.string.avocarrot_api_key),
                getString(R.string.avocarrot_custom_placement_key));
        avocarrotCustom.setSandbox(false);
        avocarrotCustom.setLogger(true, "ALL");

        avocarrotCustom.setListener(new AvocarrotCustomListener() {

            @Override
            public void onAdLoaded(List<CustomModel> ads) {
                super.onAdLoaded(ads);

                if (ads == null || ads.size() < 1) {
                    return;
                }

                final CustomModel ad = ads.get(0);

                container.setVisibility(View.VISIBLE);

                TextView title = (TextView) findViewById(R.id.avo_ad_headline_top);
                ImageView imageView = (ImageView) findViewById(R.id.avo_ad_icon_top);
                Button button = (Button) findViewById(R.id.avo_ad_button_top);

                title.setText(ad.getTitle());
                button.setText(ad.getCTAText());

                avocarrotCustom.loadImage(ad, imageView);
                avocarrotCustom.bindView(ad, container);

                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        avocarrotCustom.handleClick(ad);
                    }
                });
            }
        });

        avocarrotCustom.loadAd();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar up arrow closes the activity; the item is still passed to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onClick(View view) {
    if (view.getId()==R.id.selectVideo1){
        // Request code 1 marks the first slot and 2 the second; onActivityResult uses the code to
        // choose which fields and thumbnail to fill.
        Intent mediaChooser = new Intent(Intent.ACTION_GET_CONTENT);
        mediaChooser.setType("video/*");
        startActivityForResult(mediaChooser, 1);

    }
        if (view.getId()==R.id.selectVideo2){
            Intent mediaChooser = new Intent(Intent.ACTION_GET_CONTENT);
            mediaChooser.setType("video/*");
            startActivityForResult(mediaChooser, 2);

        }
        // videoFilePath2 is set by request code 2. Both picks must be made before merging.
        if (view.getId()==R.id.add){
            if (videoFilePath.equals("")){
                Toast.makeText(this, "Select video first", Toast.LENGTH_SHORT).show();

            }else if (videoFilePath2.equals("")){
                Toast.makeText(this, "Select video first", Toast.LENGTH_SHORT).show();

            }else {
                // doInBackground takes both inputs from the uriVideo and uriVideo2 fields.
                new TranscdingBackground(this).execute(videoFilePath);
            }
        }
    }
    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The "###" pattern keeps no fraction digits, so the ratios below are rounded to whole
        // numbers, half-even by DecimalFormat's default.
        DecimalFormat df= new DecimalFormat("###");
        if (requestCode == 1){
            // A null intent means nothing was picked; the fields from any earlier pick stay as
            // they were.
            if (data!= null){
                uriVideo = data.getData();
                // FileUtils resolves the content URI to a File; its absolute path feeds the
                // retriever and the thumbnail.
                videoFilePath = FileUtils.getFile(this, uriVideo).getAbsolutePath();
                System.out.println("uriVideo= "+uriVideo);
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(videoFilePath);
                String bitRate = retriever
                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
                System.out.println("BitRate" + bitRate);
                videoHeight1 = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                videoWidth1 = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                videoType1 = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
                // Released once the three strings are read; the later steps use only those
                // strings.
                GenericUtils.release(retriever);
                // Integer quotient: 1920 by 1080 gives 1, and 1080 by 1920 gives 0.
                aspect1= Integer.parseInt(videoWidth1)/ Integer.parseInt(videoHeight1);
                System.out.println(aspect1);
                aspectRatio1= Double.parseDouble(videoWidth1)/Double.parseDouble(videoHeight1);
                // Round trip through the format: 1920/1080 = 1.777… formats as "2" and parses back
                // as 2.0, while 4/3 = 1.333… gives 1.0.
                aspectRatio1= Double.parseDouble(df.format(aspectRatio1));
                System.out.println("videoType="+videoType1);
                // Taken from a frame of the video.
                Bitmap bMap = ThumbnailUtils.createVideoThumbnail(videoFilePath, MediaStore.Images.Thumbnails.MINI_KIND);
                videoBitmap1.setImageBitmap(bMap);
            }
        }

        // The null check sits in the same condition here, so the else-if below runs for any result
        // that is not a request-2 pick with data; a cancelled pick in either slot therefore shows
        // the toast.
        if (requestCode == 2 && data != null) {
            uriVideo2 = data.getData();
            videoFilePath2 = FileUtils.getFile(this, uriVideo2).getAbsolutePath();
            System.out.println("uriVideo2= "+uriVideo2);
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(videoFilePath2);
            String bitRate = retriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            System.out.println("BitRate" + bitRate);
            videoHeight2 = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            videoWidth2 = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            videoType2 = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            GenericUtils.release(retriever);
            aspect2= Integer.parseInt(videoWidth2)/ Integer.parseInt(videoHeight2);
            System.out.println(aspect2);
            aspectRatio2= Double.parseDouble(videoWidth2)/Double.parseDouble(videoHeight2);
            aspectRatio2= Double.parseDouble(df.format(aspectRatio2));
            System.out.println("videoType=" + videoType2);
            Bitmap bMap = ThumbnailUtils.createVideoThumbnail(videoFilePath2, MediaStore.Images.Thumbnails.MINI_KIND);
            videoBitmap2.setImageBitmap(bMap);
        }else if (resultCode == Activity.RESULT_CANCELED) {
            Toast.makeText(MergeVideos.this, "Cancelled!",
                    Toast.LENGTH_LONG).show();

        }
    }
    /**
     * Runs one merge per execute: onPreExecute on the UI thread sets up vk and the dialog,
     * doInBackground on a worker thread runs ffmpeg, and onPostExecute reads the outcome from the
     * log, not from the returned value.
     */
    public class TranscdingBackground extends AsyncTask<String, Integer, Integer> {

        /**
         * An activity is passed in; it is used for the dialog, the power service, resolving the
         * URIs and the toasts.
         */
        Context _act;
        public TranscdingBackground(Context act) {
            _act = act;
        }

        @Override
        protected void onPreExecute() {
            // Made before the dialog shows, so that Cancel also stops a run whose ffmpeg has not
            // started yet; folder_path is cleared so that such a Cancel deletes no earlier output.
            vk = new LoadJNI();
            folder_path = "";
            progressBar = new ProgressDialog(_act);
            // Horizontal style with a max of 100, so each percentage from ProgressCalculator maps
            // directly onto the bar.
            progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressBar.setTitle("Converting file");
            progressBar.setIcon(R.drawable.ic_file);
            progressBar.setMessage("Press the cancel button to end the operation");
            progressBar.setMax(100);
            progressBar.setProgress(0);
            // Back presses and outside taps don't close it, so the Cancel button is the only way
            // to stop a run from the dialog.
            progressBar.setCancelable(false);
            progressBar.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    handler.sendEmptyMessage(STOP_TRANSCODING_MSG);
                }
            });
            progressBar.show();
        }

        @Override
        protected Integer doInBackground(String... paths) {
            Log.i("ffmpeg", "doInBackground started...");
            // Removes the previous run's log so that the progress thread and onPostExecute read
            // only this run; workFolder already ends in "/", and the doubled slash names the same
            // file as vkLogPath.
            GeneralUtils.deleteFileUtil(workFolder + "/vk.log");
            PowerManager powerManager = (PowerManager) _act.getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running even if the screen turns off; the finally
            // block below releases it whether ffmpeg returns or throws.
            PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "VK_LOCK");
            Log.d("ffmpeg", "Acquire wake lock");
            wakeLock.acquire();
            System.out.println("URL VIDEO PATH=="+uriVideo.getPath() + "/");
            File file=FileUtils.getFile(_act,uriVideo);
            String filename=file.getName();
           // Keeps the name up to the first dot, so "clip.v2.mp4" gives "clip". A name with no dot
           // is kept whole.
            if (filename.indexOf(".") >= 0) {
                filename = filename.substring(0, filename.indexOf("."));
            }
            // Same first-dot rule for the second name, though only the first name goes into the
            // output file name.
            File file2=FileUtils.getFile(_act,uriVideo2);
            String filename2=file2.getName();
            if (filename2.indexOf(".") >= 0) {
                filename2 = filename2.substring(0, filename2.indexOf("."));
            }
            vkLogPath = workFolder + "vk.log";
        // Both sides of the KitKat check build the same path: a fixed folder under external
        // storage, created if missing, then the first name, a number from
        // GenericUtils.randInt(1,200) and ".mp4", so "clip" with 57 gives .../clip57.mp4.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            File direct2 = new File(Environment.getExternalStorageDirectory() + "/EasyVideoConvert/ConcatenateVideo");
            folder_path=direct2.getAbsolutePath();
            if(!direct2.exists()){
                direct2.mkdirs();
            }
            folder_path=folder_path+"/"+filename+String.valueOf(GenericUtils.randInt(1,200))+".mp4";
        }else  {
            File direct2 = new File(Environment.getExternalStorageDirectory() + "/EasyVideoConvert/ConcatenateVideo");
            folder_path=direct2.getAbsolutePath();
            if(!direct2.exists()){
                direct2.mkdirs();
            }
            folder_path=folder_path+"/"+filename+String.valueOf(GenericUtils.randInt(1,200))+".mp4";
        }
            // Both inputs are scaled to 320x240 because concat needs matching frame sizes; concat
            // then plays input 0's video and audio, followed by input 1's (n=2 segments, one video
            // and one audio output). Each input needs an audio stream, since the graph names 0:a
            // and 1:a. The output is mpeg4 at 2097k, and -y overwrites a file whose random number
            // repeats.
            String[] complexCommand = {"ffmpeg", "-y", "-i", file.getAbsolutePath(),"-i", file2.getAbsolutePath() ,
                    "-strict", "experimental", "-filter_complex","[0:v]scale=w=320:h=240[v1]; [1:v]scale=w=320:h=240[v2]; [v1][0:a][v2][1:a] concat=n=2:v=1:a=1 [v] [a]", "-map", "[v]", "-map", "[a]", "-b", "2097k","-vcodec", "mpeg4",folder_path};

             try{
                new Thread() {
                    // Polls the ffmpeg log every 300 ms. A value of 0 is never pushed to the bar.
                    // At 100 the thread resets the calculator, closes the dialog and exits,
                    // leaving the log for onPostExecute.
                    ProgressCalculator pc = new ProgressCalculator(vkLogPath);
                    public void run() {
                        Log.d("ffmpeg", "Progress update started");
                        try {
                            while (true) {

                                sleep(300);
                                int progress = pc.calcProgress();
                                if (progress != 0 && progress < 100) {
                                    progressBar.setProgress(progress);
                                }
                                if (progress == 100){
                                    Log.i("ffmpeg", "==== progress is 100, exiting Progress update thread");
                                    pc.initCalcParamsForNextInter();
                                    progressBar.dismiss();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {


                                        }
                                    });
                                    return;
                                }
                            }
                        } catch (Exception e) {
                            // An exception ends only this polling thread; the merge in vk.run goes
                            // on.
                            Log.e("threadmessage", e.getMessage());
                        }
                    }
                }.start();
                try{
                    // Any Throwable is logged and swallowed, so doInBackground returns normally
                    // and onPostExecute still runs to read the log.
                    vk.run(complexCommand, workFolder, _act);
                } catch (Throwable e) {
                    Log.e("ffmpeg", "vk run exeption.", e);
                }
                finally {
                    // isHeld guards the release, since releasing a lock that is not held throws.
                    if (wakeLock.isHeld()) {
                        wakeLock.release();
                    } else {
                        Log.i("ffmpeg", "Wake lock is already released, doing nothing");
                    }
                }
                Log.i("ffmpeg", "doInBackground finished");
            }catch(Exception e){
                System.out.println("Exception is ="+e.getLocalizedMessage());

            }
            // Every path that reaches here returns 0; the real outcome is read from the log in
            // onPostExecute.
            return 0;
        }

        @Override
        protected void onProgressUpdate(final Integer... progress) {

        }

        @Override
        protected void onCancelled() {

            Log.i("ffmpeg", "onCancelled");
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(final Integer result) {

            Log.i("ffmpeg", "onPostExecute");
            super.onPostExecute(result);
            // Reads the same log file the progress thread polled; only the three exact status
            // strings below are told apart.
            final String status  = GeneralUtils.getReturnCodeFromLog(workFolder + "/vk.log");
            // onPostExecute already runs on the UI thread, so runOnUiThread runs this at once.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Failed and Stopped both delete the partial output before the toast; on
                    // Cancel, handler may already have deleted it, and exists() then makes this a
                    // no-op.
                    if (status.equals("Transcoding Status: Failed")) {
                        try{

                            File f = new File(folder_path);
                            if (f.exists()) {
                                f.delete();
                            }
                        }catch(Exception e){

                        }
                        Toast.makeText(_act, "Videos cant be concatenated", Toast.LENGTH_LONG).show();
                    }else if (status.equals("Transcoding Status: Stopped")) {
                        try{

                            File f= new File(folder_path);
                            if(f.exists()){
                                f.delete();
                            }
                        }catch(Exception e){

                        }
                        Toast.makeText(_act, "Process stopped !!!", Toast.LENGTH_LONG).show();
                    } else if (status.equals("Transcoding Status: Finished OK")){
                        // Only a Finished OK status passes the new file to GenericUtils.scanFile,
                        // in a fresh one-element list.
                        toBeScanned = new ArrayList<String>();
                        toBeScanned.add(folder_path);
                        GenericUtils.scanFile(_act, toBeScanned);
                        Toast.makeText(_act, "File Created !!! Check the EasyVideoConvert folder !!!", Toast.LENGTH_LONG).show();

                    } else {
                        // Any other status string gets a generic message and leaves the output
                        // file in place.
                        Toast.makeText(_act, "Something went wrong !!!", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }
}
