/*
 * Lets the user pick a video and an audio file, then builds an MP4 that pairs the first stream of
 * the video with the first stream of the audio by running an ffmpeg command through the native
 * loader on a background task. onActivityResult stores each picked file's path, and the add button
 * starts TranscdingBackground only when both paths are set. The task shows a progress dialog and
 * polls the ffmpeg log from a separate thread. Once ffmpeg returns, it reads the final status from
 * the same log and either deletes the output or hands it to the media scanner. The dialog's Cancel
 * button goes through the handler, which stops ffmpeg and deletes the partial output; vk,
 * progressBar and folder_path are shared across these parts.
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
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for its three buttons, and onClick tells them apart by view id.
 */
public class ReEncode extends AppCompatActivity implements View.OnClickListener {

    Button selectVideo, selectAudio, addIt;
    Toolbar toolbar;
    /**
     * Rebuilt on each successful run to hold the single output path passed to the scanner.
     */
    ArrayList<String> toBeScanned;
    /**
     * Native ffmpeg runner, replaced with a fresh instance in onPreExecute before each run; the
     * handler uses it to stop a run.
     */
    LoadJNI vk;
    ImageView videoBitMap;
    TextView audio_txt;
    /**
     * Content URIs returned by the pickers; doInBackground resolves both to files again, so both
     * must be set before a run.
     */
    Uri uriVideo, uriAudio;
    /**
     * An empty string means nothing has been picked yet, and onClick checks this before starting a
     * run.
     */
    String videoFilePath = "", audioFilePath = "";
    /**
     * App-private files directory with a trailing slash, where ffmpeg writes vk.log; set in
     * setUpWorkFolder.
     */
    String workFolder = null;
    String vkLogPath = null;
    /**
     * Shared by the task, the polling thread and the handler; the handler does nothing while it is
     * still null.
     */
    public ProgressDialog progressBar;
    /**
     * Message code sent by the dialog's Cancel button; the handler stops ffmpeg only for this
     * value.
     */
    private final int STOP_TRANSCODING_MSG = -1;
    /**
     * Full path of the current run's output file. It is cleared in onPreExecute and set in
     * doInBackground before ffmpeg starts, then read by the handler and onPostExecute to delete or
     * scan the file.
     */
    String folder_path = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_re_encode);


        // setUpWorkFolder must run before any conversion, because the task and the handler read
        // workFolder and vkLogPath.
        initToolbar();
        initUi();
        setUpWorkFolder();

        // Two independent ad slots, each hidden until its own ad arrives.
        setUpAvocarrotAdTop();
        setUpAvocarrotAd();
    }

    private void setUpWorkFolder() {
        workFolder = getFilesDir() + "/";
        Log.i("ffmpeg",getString(R.string.app_name) + " version: " + GeneralUtils.getVersionName(this));
        workFolder = getFilesDir() + "/";
        Log.i("ffmpeg","workFolder (license and logs location) path: " + workFolder);
        // ffmpeg's log file, read both by the progress thread and by the final status check.
        vkLogPath = workFolder + "vk.log";
        // This starting value is overwritten in onPreExecute at the start of every run.
        folder_path = GenericUtils.getFolderPath();
    }



    private void initToolbar() {
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle("Change audio of video");
        toolbar.setTitleTextColor(getResources().getColor(R.color.background_window));
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        setSupportActionBar(toolbar);
        // Shows the up arrow; onOptionsItemSelected finishes the activity when it is tapped.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void initUi() {
        selectVideo = (Button)findViewById(R.id.selectVideo);
        selectVideo.setOnClickListener(this);
        selectAudio = (Button)findViewById(R.id.selectAudio);
        selectAudio.setOnClickListener(this);
        audio_txt = (TextView)findViewById(R.id.audio_txt);
        videoBitMap = (ImageView)findViewById(R.id.imageView1);
        addIt = (Button)findViewById(R.id.add);
        addIt.setOnClickListener(this);
    }

    private void setUpAvocarrotAd() {

        final RelativeLayout container = (RelativeLayout) findViewById(R.id.avo_container);
        // Hidden up front so that an empty slot takes no space if no ad loads.
        container.setVisibility(View.GONE);

        final AvocarrotCustom avocarrotCustom = new AvocarrotCustom(this, getString(R.string.avocarrot_api_key),
                getString(R.string.avocarrot_custom_placement_key));
        avocarrotCustom.setSandbox(false);
        avocarrotCustom.setLogger(true, "ALL");
        avocarrotCustom.setListener(new AvocarrotCustomListener() {
            @Override
            public void onAdLoaded(final List<CustomModel> ads) {
                super.onAdLoaded(ads);
                // A null or empty list leaves the container hidden, and only the first ad in the
                // list is ever shown.
                if (ads == null || ads.size() < 1){
                    return;
                }
                final CustomModel ad0 = ads.get(0);
                container.setVisibility(View.VISIBLE);
                // Set the title.
                final TextView headlineView = (TextView) findViewById(R.id.avo_ad_headline);
                final ImageView iconView = (ImageView) findViewById(R.id.avo_ad_icon);
                Button callButton = (Button) findViewById(R.id.avo_ad_button);
                headlineView.setText(ad0.getTitle());
                callButton.setText(ad0.getCTAText());
                // Load ad image
                avocarrotCustom.loadImage(ad0, iconView);
                // Bind the ad to its container view.
                avocarrotCustom.bindView(ad0, container);
                // Intercept the click of the cta button and handle the click through Avocarrot Custom.
                callButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        avocarrotCustom.handleClick(ad0);
                    }
                });
            }
        });
        avocarrotCustom.loadAd();
    }

    private void setUpAvocarrotAdTop() {

        final RelativeLayout container = (RelativeLayout) findViewById(R.id.avo_container_top);
        // Same flow as the lower slot's setup, but bound to the top container and its _top views.
        container.setVisibility(View.GONE);

        final AvocarrotCustom avocarrotCustom = new AvocarrotCustom(this, getString(R.string.avocarrot_api_key),
                getString(R.string.avocarrot_custom_placement_key));
        avocarrotCustom.setSandbox(false);
        avocarrotCustom.setLogger(true, "ALL");
        avocarrotCustom.setListener(new AvocarrotCustomListener() {
            @Override
            public void onAdLoaded(final List<CustomModel> ads) {
                super.onAdLoaded(ads);
                if (ads == null || ads.size() < 1){
                    return;
                }
                final CustomModel ad0 = ads.get(0);
                container.setVisibility(View.VISIBLE);
                // Set the title.
                final TextView headlineView = (TextView) findViewById(R.id.avo_ad_headline_top);
                final ImageView iconView = (ImageView) findViewById(R.id.avo_ad_icon_top);
                Button callButton = (Button) findViewById(R.id.avo_ad_button_top);
                headlineView.setText(ad0.getTitle());
                callButton.setText(ad0.getCTAText());
                // Load ad image
                avocarrotCustom.loadImage(ad0, iconView);
                // Bind the ad to its container view.
                avocarrotCustom.bindView(ad0, container);
                // Intercept the click of the cta button and handle the click through Avocarrot Custom.
                callButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        avocarrotCustom.handleClick(ad0);
                    }
                });
            }
        });
        avocarrotCustom.loadAd();
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The up arrow closes the screen, and the call still falls through to the superclass.
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        // The three checks are independent; request codes 1 and 2 are matched again in
        // onActivityResult.
        if(view.getId()==R.id.selectVideo) {
            Intent intent1 = new Intent(Intent.ACTION_GET_CONTENT);
            intent1.setType("video/*");
            startActivityForResult(intent1,1);
        }

        if(view.getId()==R.id.selectAudio) {
            Intent intent1 = new Intent(Intent.ACTION_GET_CONTENT);
            intent1.setType("audio/*");
            startActivityForResult(intent1, 2);
        }

        if(view.getId()==R.id.add) {
            // Video is checked before audio, so with neither picked only the video prompt shows.
            if(videoFilePath.equals("")){
                Toast.makeText(ReEncode.this,"Select video first",Toast.LENGTH_SHORT).show();
            }
            else if(audioFilePath.equals("")){
                Toast.makeText(ReEncode.this,"Select audio first",Toast.LENGTH_SHORT).show();
            }
            else{
                // A new task is created per click because an AsyncTask instance can run only once;
                // doInBackground resolves both files from uriVideo and uriAudio.
                new TranscdingBackground(ReEncode.this).execute(videoFilePath);
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null Intent, as when the picker closes without a choice, skips the update and keeps
        // any earlier pick.
        if(requestCode==1 && data!=null){
            uriVideo = data.getData();
            // Resolves the content URI to a file on disk, because both ffmpeg and the thumbnailer
            // need a path.
            videoFilePath  = FileUtils.getFile(ReEncode.this, uriVideo).getAbsolutePath();
            System.out.println("uriVideo= "+uriVideo);

            // A null thumbnail just leaves the preview empty.
            Bitmap bMap = ThumbnailUtils.createVideoThumbnail(videoFilePath, MediaStore.Images.Thumbnails.MINI_KIND);

            videoBitMap.setImageBitmap(bMap);
        }
        // The else belongs to this audio check. So the Cancelled toast shows for any cancelled
        // result this check does not catch, including a cancelled video pick that returns no data.
        if(requestCode==2 && data!=null){
            uriAudio = data.getData();
            audioFilePath = FileUtils.getFile(ReEncode.this, uriAudio).getAbsolutePath();
            audio_txt.setText(audioFilePath);
            System.out.println("uriAudio= "+uriAudio);
        }
        else if (resultCode == Activity.RESULT_CANCELED) {
            Toast.makeText(ReEncode.this, "Cancelled!", Toast.LENGTH_LONG).show();
        }


    }

    /**
     * Runs one conversion: the dialog on the UI thread, then ffmpeg plus a progress-polling thread
     * in the background, then cleanup chosen by the status in the log.
     */
    public class TranscdingBackground extends AsyncTask<String, Integer, Integer> {
        Context _act;

        public TranscdingBackground(Context act) {
            _act = act;
        }

        protected void onPreExecute() {

            // Made before the dialog shows, so that Cancel also stops a run whose ffmpeg has not
            // started yet; folder_path is cleared so that such a Cancel deletes no earlier output.
            vk = new LoadJNI();
            folder_path = "";
            progressBar = new ProgressDialog(_act);
            progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressBar.setTitle("Converting file");
            progressBar.setMessage("Press the cancel button to end the operation");
            progressBar.setMax(100);
            progressBar.setIcon(R.drawable.ic_file);
            progressBar.setProgress(0);
            // Back presses and outside taps are ignored, so the Cancel button is the only way to
            // stop a run from the dialog.
            progressBar.setCancelable(false);
            progressBar.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Goes through the handler, which was created with the activity, so stopping
                    // ffmpeg and deleting the output happen on that thread.
                    handler.sendEmptyMessage(STOP_TRANSCODING_MSG);
                }
            });
            progressBar.show();
        }

        @SuppressLint("NewApi")
        protected Integer doInBackground(String... paths) {
            Log.i("ffmpeg", "doInBackground started...");
            // Clears the previous run's log, so progress and the final status come from this run
            // only.
            GeneralUtils.deleteFileUtil(workFolder + "/vk.log");

            PowerManager pm = (PowerManager) _act.getSystemService(Context.POWER_SERVICE);
            // The partial lock keeps the CPU running with the screen off; the finally block
            // releases it after ffmpeg returns, whatever the outcome.
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "VK_LOCK");
            Log.d("ffmpeg", "Acquire wake lock");
            wl.acquire();


            System.out.println("URL VIDEO PATH=="+ uriVideo.getPath()+"/");
            File urlvideo=FileUtils.getFile(_act, uriVideo);
            String intputfilename_video = urlvideo.getName();
            // Keeps the text before the first dot, so "holiday.trip.mp4" becomes "holiday". A name
            // with no dot is kept whole.
            if (intputfilename_video.indexOf(".") >= 0) {
                intputfilename_video = intputfilename_video.substring(0, intputfilename_video.indexOf("."));
            }


            // Resolved to a file so that its absolute path can be the second ffmpeg input.
            File file = FileUtils.getFile(_act, uriAudio);
            String filename = file.getName();
            if (filename.indexOf(".") >= 0) {
                filename = filename.substring(0, filename.indexOf("."));
            }


            // Reads the bitrate and a frame's size only to print them; a null frame throws inside
            // the try and is caught there.
            MediaMetadataRetriever metaRetriever=new MediaMetadataRetriever();
            metaRetriever.setDataSource(urlvideo.getAbsolutePath());
            String bitRate=metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            System.out.println("BitRate"+bitRate);

            try {
                metaRetriever.setDataSource(urlvideo.getAbsolutePath());
                Bitmap bitmap = metaRetriever.getFrameAtTime();

                int videoHeight = bitmap.getHeight();
                int videoWidth  = bitmap.getWidth();

                System.out.println("videoHeight =" + videoHeight);
                System.out.println("videoWidth  =" + videoWidth);
            }
            catch (Exception e) {
                System.out.println("Exception");
            }
            // Released after both reads, whether or not the frame read failed.
            GenericUtils.release(metaRetriever);

            vkLogPath = workFolder + "vk.log";

            // Both branches build the same path: a fixed ReEncode folder under external storage,
            // created if missing, plus the video's base name and .mp4. For example,
            // holiday.trip.mp4 gives .../ReEncode/holiday.mp4.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
            {
                File directory = new File(Environment.getExternalStorageDirectory() + "/EasyVideoConvert/ReEncode");
                folder_path = directory.getAbsolutePath();
                if(!directory.exists()) {
                    directory.mkdirs();
                }

                folder_path += "/" + intputfilename_video+".mp4";

            }
            else
            {
                File directory = new File(Environment.getExternalStorageDirectory() + "/EasyVideoConvert/ReEncode");
                folder_path = directory.getAbsolutePath();
                if(!directory.exists()) {
                    directory.mkdirs();
                }

                folder_path += "/" + intputfilename_video+".mp4";
            }


            // Streams are copied without re-encoding ("-c copy"). "-map 0:0" takes stream index 0
            // of the first input (the picked video file) and "-map 1:0" takes stream index 0 of
            // the second (the picked audio file), so the output holds just those two streams.
            // "-shortest" ends it when the shorter of them runs out. "-y" overwrites an earlier
            // result for the same video without asking.
            String[] complexCommandRencode = {"ffmpeg", "-y", "-i", urlvideo.getAbsolutePath(), "-i", file.getAbsolutePath(), "-c", "copy", "-map", "0:0", "-map", "1:0", "-strict", "experimental", "-shortest", folder_path};

            try{
                // Polls the log every 300 ms. A value of 0 or above 100 leaves the bar as it is.
                // Only exactly 100 dismisses the dialog and ends the thread;
                // otherwise it keeps polling until an exception ends it.
                Thread pt = new Thread() {
                    // Reads the same vkLogPath file that ffmpeg writes to during vk.run.
                    ProgressCalculator pc = new ProgressCalculator(vkLogPath);
                    public void run() {
                        Log.d("ffmpeg", "Progress update started");
                        try {
                            while (true) {
                                sleep(300);
                                int progress = pc.calcProgress();
                                if (progress == 0 || progress >= 100) {

                                    if (progress == 100) {
                                        Log.i("ffmpeg", "==== progress is 100, exiting Progress update thread");
                                        pc.initCalcParamsForNextInter();
                                        progressBar.dismiss();
                                        return;
                                    }

                                } else {
                                    progressBar.setProgress(progress);
                                }
                            }
                        }
                        catch (Exception e) {
                            Log.e("threadmessage",e.getMessage());
                        }
                    }
                };
                pt.start();

                try {
                    // Blocks until ffmpeg exits or is stopped through fExit. Errors are only
                    // logged, and the outcome is read from the log afterwards.
                    vk.run(complexCommandRencode, workFolder, _act);
                } catch (Throwable e) {
                    Log.e("ffmpeg", "vk run exeption.", e);
                }finally{
                if (wl.isHeld()) wl.release();
                else{
                    Log.i("ffmpeg", "Wake lock is already released, doing nothing");
                }
            }
                Log.i("ffmpeg", "doInBackground finished");
            }catch(Exception e){
                System.out.println("Exception is ="+ e.getLocalizedMessage());
            }
            // Always 0; onPostExecute decides success from the log, not from this value.
            return 0;
        }



        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onCancelled() {
            Log.i("ffmpeg", "onCancelled");
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Integer result) {
            Log.i("ffmpeg", "onPostExecute");
            super.onPostExecute(result);
            // Parses the status ffmpeg wrote to vk.log; the branches below compare it as exact
            // text.
            final String status = GeneralUtils.getReturnCodeFromLog(workFolder+"/vk.log");
            ReEncode.this.runOnUiThread(new Runnable() {
                public void run() {
                    // Failed and Stopped both delete any partial output at folder_path, and errors
                    // during the delete are ignored.
                    if(status.equals("Transcoding Status: Failed")){
                        try{
                            File fdelete = new File(folder_path);
                            if (fdelete.exists()) {
                                fdelete.delete();
                            }
                        }catch (Exception e){
                        }
                        Toast.makeText(_act, "Process Failed !!!", Toast.LENGTH_LONG).show();
                    }
                    else if(status.equals("Transcoding Status: Stopped")){
                        try{
                            File fdelete = new File(folder_path);
                            if (fdelete.exists()) {
                                fdelete.delete();
                            }
                        }catch (Exception e){
                        }
                        Toast.makeText(_act, "Process stopped !!!", Toast.LENGTH_LONG).show();
                    }
                    else if(status.equals("Transcoding Status: Finished OK")){
                        // On success, the single new file's path goes to GenericUtils.scanFile.
                        toBeScanned = new ArrayList<String>();
                        toBeScanned.add(folder_path);
                        GenericUtils.scanFile(_act,toBeScanned);
                        Toast.makeText(_act, "File Created !!! Check the EasyVideoConvert folder !!!", Toast.LENGTH_LONG).show();
                    }
                    else{
                        // Any other status text gets a generic error toast.
                        Toast.makeText(_act, "Something went wrong !!!", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }



    /*************************************************PROGRESS AND CANCEL BUTTON FUNCTIONALITY********************************************/


    private Handler handler = new Handler() {
        // Any message dismisses the dialog, but only STOP_TRANSCODING_MSG stops ffmpeg through
        // fExit and deletes the output at folder_path. While progressBar is still null, nothing
        // happens at all.
        public void handleMessage(Message msg) {
            Log.i("ffmpeg", "Handler got message");
            if (progressBar != null) {
                progressBar.dismiss();
                if (msg.what == STOP_TRANSCODING_MSG) {
                    Log.i("ffmpeg", "Got cancel message, calling fexit");
                    vk.fExit(ReEncode.this);
                    try{
                        File fdelete = new File(folder_path);
                        if (fdelete.exists()) {
                            fdelete.delete();
                        }
                    }catch (Exception e){
                    }
                }
            }
        }
    };
}
