/*
 * Lets the user pick a video, preview it, choose a rotation and re-encode it with ffmpeg into a
 * new MP4 under EasyVideoConvert/Rotate on external storage. Taps on the prompt text, the cancel
 * icon and the button all go through onClick. A picked URI arrives in onActivityResult and is kept
 * in uriVideo, and the button needs it before it starts TranscdingBackground. That task shows a
 * progress dialog and passes the ffmpeg command to the LoadJNI instance on its worker thread,
 * while a second thread polls vk.log for progress; onPostExecute then reads the outcome back from
 * the same log. The dialog's Cancel posts a message to handler, which dismisses the dialog, calls
 * fExit and deletes the file at folder_path.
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
import android.widget.RadioGroup;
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
import com.ipaulpro.afilechooser.utils.FileUtils;
import com.netcompss.loader.LoadJNI;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RotateVideo extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request code for the video picker; onActivityResult treats a returned intent as a chosen
     * video only when it carries this code.
     */
    public static final int VIDEO_REQUEST_CODE = 1;
    VideoView videoView;
    MediaController mediaController;
    Uri uriVideo = null;
    TextView textview;
    ImageView cancel_image;
    RadioGroup radioGroup;
    Button button;
    Toolbar toolbar;

    // Handler message
    private final int STOP_TRANSCODING_MSG = -1;
    /**
     * App-private files directory with a trailing slash; vk.log is kept here, and the same folder
     * is handed to the native run.
     */
    String workFolder = null;
    /**
     * Full output path. doInBackground builds it, and onPostExecute and the handler read it to
     * delete or scan the result, so all three share it through this field.
     */
    String folder_path = "";
    String vkLogPath = null;
    LoadJNI vk;
    public ProgressDialog progressBar;
    String progressTitle = "";
    String progressMsg = "";
    int id = 1;
    /**
     * Start of the -vf filter chain. It defaults to the radio_90 value, so a run where the group
     * was never touched rotates a quarter turn clockwise.
     */
    String rotateType = "transpose=1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rotate_video);
        initToolbar();
        initUi();
        // Fills workFolder and vkLogPath, which the transcoding task and its progress thread read
        // later.
        setUpWorkFolder();
        setUpAvocarrotAdTop();
        setUpAvocarrotAd();
    }



    /**
     * Setting up the work folder and the output folder
     */
    private void setUpWorkFolder() {
        workFolder = getFilesDir() + "/";
        Log.i("ffmpeg", getString(R.string.app_name) + " version: " + GeneralUtils.getVersionName(this));
        workFolder = getFilesDir() + "/";
        Log.i("ffmpeg", "workFolder (license and logs location) path: " + workFolder);

        // doInBackground rebuilds this the same way, and ProgressCalculator polls the log at this
        // path.
        vkLogPath = workFolder + "vk.log";
        // Kept only until a run starts, because onPreExecute clears it and doInBackground replaces
        // it.
        folder_path = GenericUtils.getFolderPath();
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Rotate Video");
        toolbar.setTitleTextColor(getResources().getColor(R.color.background_window));
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        setSupportActionBar(toolbar);
        // Shows the up arrow, whose android.R.id.home click finishes the activity in
        // onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void initUi() {
        videoView = (VideoView) findViewById(R.id.videoView);
        // Built here but attached to the VideoView only once a video is picked in
        // onActivityResult.
        mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        textview = (TextView) findViewById(R.id.textView);
        textview.setOnClickListener(this);
        radioGroup = (RadioGroup) findViewById(R.id.radio_grp);
        // In ffmpeg, transpose=1 turns the picture a quarter clockwise and transpose=2 a quarter
        // counterclockwise. Each 180 choice chains two turns in one direction, so both produce a
        // half turn.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radio_90) {
                    rotateType = "transpose=1";
                } else if (checkedId == R.id.radio_90_anti) {
                    rotateType = "transpose=2";
                } else if (checkedId == R.id.radio_180) {
                    rotateType = "transpose=1,transpose=1";
                } else if (checkedId == R.id.radio_180_anti) {
                    rotateType = "transpose=2,transpose=2";
                }
            }
        });
        cancel_image = (ImageView) findViewById(R.id.cancel_video);
        cancel_image.setOnClickListener(this);
        button = (Button) findViewById(R.id.button);
        button.setOnClickListener(this);
    }

    private void setUpAvocarrotAd() {
        final RelativeLayout container = (RelativeLayout)findViewById(R.id.avo_container);
        // The slot stays hidden until a load returns at least one ad; with a null or empty list it
        // never appears.
        container.setVisibility(View.GONE);

        final AvocarrotCustom avocarrotCustom = new AvocarrotCustom(this, getString(R.string.avocarrot_api_key), getString(R.string.avocarrot_custom_placement_key));
        avocarrotCustom.setSandbox(false);
        avocarrotCustom.setLogger(true, "ALL");
        avocarrotCustom.setListener(new AvocarrotCustomListener() {

            @Override
            public void onAdLoaded(List<CustomModel> ads) {
                super.onAdLoaded(ads);
                if(ads == null || ads.size() < 1) {
                    return;
                }

                // Only the first ad is shown, even if the list holds more.
                final CustomModel ad = ads.get(0);
                container.setVisibility(View.VISIBLE);
                //This is example and you can use your custom native layout
                TextView title = (TextView) findViewById(R.id.avo_ad_headline);
                ImageView imageView = (ImageView) findViewById(R.id.avo_ad_icon);
                Button button = (Button) findViewById(R.id.avo_ad_button);

                title.setText(ad.getTitle());
                button.setText(ad.getCTAText());

                avocarrotCustom.loadImage(ad, imageView); //imageView and title is optional for load image.
                avocarrotCustom.bindView(ad, container);
                // A tap on the call-to-action button is handed to the SDK together with the ad
                // being shown.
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
        // Same flow as setUpAvocarrotAd but bound to the _top views, with its own SDK instance, so
        // the two slots load and appear independently.
        final RelativeLayout container = (RelativeLayout)findViewById(R.id.avo_container_top);
        //To hide the ad layout
        container.setVisibility(View.GONE);

        final AvocarrotCustom avocarrotCustom = new AvocarrotCustom(this, getString(R.string.avocarrot_api_key), getString(R.string.avocarrot_custom_placement_key));
        avocarrotCustom.setSandbox(false);
        avocarrotCustom.setLogger(true, "ALL");
        avocarrotCustom.setListener(new AvocarrotCustomListener() {

            @Override
            public void onAdLoaded(List<CustomModel> ads) {
                super.onAdLoaded(ads);
                if(ads == null || ads.size() < 1) {
                    return;
                }

                final CustomModel ad = ads.get(0);
                container.setVisibility(View.VISIBLE);
                //This is example and you can use your custom native layout
                TextView title = (TextView) findViewById(R.id.avo_ad_headline_top);
                ImageView imageView = (ImageView) findViewById(R.id.avo_ad_icon_top);
                Button button = (Button) findViewById(R.id.avo_ad_button_top);

                title.setText(ad.getTitle());
                button.setText(ad.getCTAText());

                avocarrotCustom.loadImage(ad, imageView); //imageView and title is optional for load image.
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
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Switches between two exclusive states: the preview with its cancel icon, or the tap-to-pick
     * prompt.
     */
    private void setVideoViewVisible(boolean videoAvailable) {
        if (videoAvailable) {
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
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.cancel_video:
                // Clearing uriVideo makes the button refuse to start a run until another video is
                // picked.
                uriVideo = null;
                videoView.stopPlayback();
                setVideoViewVisible(false);
                break;
            case R.id.textView:
                // Asks any app that can return video content; the choice comes back in
                // onActivityResult under VIDEO_REQUEST_CODE.
                Intent mediaChooser = new Intent(Intent.ACTION_GET_CONTENT);
                mediaChooser.setType("video/*");
                startActivityForResult(mediaChooser, VIDEO_REQUEST_CODE);
                break;
            case R.id.button:
                if (uriVideo != null) {
                    // A new task starts on each click, and each one builds its own dialog and
                    // LoadJNI in onPreExecute.
                    new TranscdingBackground(RotateVideo.this).execute("");
                } else {
                    Toast.makeText(RotateVideo.this, "Select video first", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null intent leaves uriVideo and the views as they were.
        if (data != null) {
            if (requestCode == VIDEO_REQUEST_CODE) {
                uriVideo = data.getData();
                setVideoViewVisible(true);
                videoView.setMediaController(mediaController);
                videoView.setVideoURI(uriVideo);
                videoView.requestFocus();
                // Playback starts at once, so the user sees which clip will be rotated.
                videoView.start();

            } else {
                // A result under any other request code hides the preview and brings the prompt
                // back.
                setVideoViewVisible(false);
            }
        }
    }

    /**
     * Runs one rotation. Neither the String argument nor the Integer result, always 0, decides the
     * outcome, which onPostExecute reads from vk.log.
     */
    public class TranscdingBackground extends AsyncTask<String, Integer, Integer> {
        /**
         * Used as the dialog context, to get the power service, to resolve the picked URI to a
         * file, and for the result toasts.
         */
        Context _act;

        public TranscdingBackground(Context act) {
            _act = act;
        }

        /**
         * Setting up Progress dialog.
         */
        @Override
        protected void onPreExecute() {
            progressTitle = "Rotating video...";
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
            progressBar.setMax(100); //100%
            progressBar.setProgress(0);
            // Back presses and outside touches don't close the dialog; the Cancel button set below
            // is the user's way to stop the run.
            progressBar.setCancelable(false);

            progressBar.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Routed through handler, which was created on the main thread, so the stop
                    // and the file deletion run there.
                    handler.sendEmptyMessage(STOP_TRANSCODING_MSG);
                }
            });
            progressBar.show();
        }

        /**
         * performing transcoding in the background
         */
        @Override
        @SuppressLint("NewApi")
        protected Integer doInBackground(String... paths) {
            Log.i("ffmpeg", "doInBackground started...");
            // Removes the log of an earlier run so the progress poller and getReturnCodeFromLog
            // see only this run's output.
            GeneralUtils.deleteFileUtil(workFolder + "vk.log");
            PowerManager pm = (PowerManager) _act.getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running if the screen turns off. The finally block
            // after the native run releases it whether the run returns or throws.
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "VK_LOCK");
            Log.d("ffmpeg", "Acquire wake lock");
            wl.acquire();

            System.out.println("URL VIDEO PATH==" + uriVideo.getPath() + "/");
            // The picked content URI is turned into a File; its absolute path feeds both the
            // metadata reader and the ffmpeg input.
            File file=FileUtils.getFile(_act,uriVideo);
            String fileName = file.getName();
            // strip the extension, if there is one
            int dotIndex = fileName.indexOf(".");
            if (dotIndex >= 0) {
                fileName=fileName.substring(0, dotIndex);
            }
            //read Bitrate
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();

            retriever.setDataSource(file.getAbsolutePath());
            // The bitrate is only logged; the command below sets its own bitrate.
            String bitrate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            System.out.println("BitRate" + bitrate);

            //calculate Height and Width
            try {

                // The frame size is only logged. Any failure here, such as a null frame, is caught
                // so the run still goes on.
                retriever.setDataSource(file.getAbsolutePath());
                Bitmap bmp = retriever.getFrameAtTime();
                int videoHeight = bmp.getHeight();
                int videoWidth = bmp.getWidth();
                System.out.println("videoHeight =" + videoHeight);
                System.out.println("videoWidth  =" + videoWidth);
            }catch (Exception e){
                System.out.println("Exception");
            }
            GenericUtils.release(retriever);

            vkLogPath = workFolder + "vk.log";
            // Both branches produce the same path. On KitKat and later the folder is passed
            // through a URI and back to a File before mkdirs.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                File folder = new File(Environment.getExternalStorageDirectory() + "/EasyVideoConvert/Rotate");
                folder_path = folder.getAbsolutePath();
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                // For "holiday" and a draw of 57 this yields
                // .../EasyVideoConvert/Rotate/holiday57.mp4. The suffix can repeat across runs,
                // and the -y flag then overwrites the older file.
                folder_path = folder_path + "/" + fileName + String.valueOf(GenericUtils.randInt(1, 200)) + ".mp4";
            }else {
                File folder = new File(Environment.getExternalStorageDirectory() + "/EasyVideoConvert/Rotate");
                folder_path = folder.getAbsolutePath();
                Uri folderPathUri = FileUtils.getUri(folder);
                folder = FileUtils.getFile(_act, folderPathUri);
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                folder_path=folder_path+"/"+fileName+String.valueOf(GenericUtils.randInt(1,200))+".mp4";
            }
            // The turned picture is scaled to 320x240 with a 4:3 aspect, or to 240x320 with 3:4
            // when it stands upright, at 30 fps. "-y" overwrites an existing file of the same name
            // without asking.
            String[] complexCommandRotate = {"ffmpeg","-y" ,"-i", file.getAbsolutePath(),"-strict","experimental","-vf",rotateType + ",scale='if(gte(iw,ih),320,240)':'if(gte(iw,ih),240,320)',setdar='if(gte(w,h),4/3,3/4)'","-r", "30","-ab","48000","-ac","2","-ar","22050","-b","2097k",folder_path};
            // Example: with transpose=1, a 1920x1080 clip reaches the scale step as 1080x1920.
            // Since iw < ih, it is scaled to 240x320 and tagged 3:4.
            try {
                Thread t = new Thread() {
                    // Reads the same vk.log that the native run writes, at the path set just
                    // above.
                    ProgressCalculator pc = new ProgressCalculator(vkLogPath);
                    public void run() {
                        Log.d("ffmpeg", "Progress update started");
                        int progress = 0;
                        try {
                            // Polls the ffmpeg log every 300 ms. A reading of 0 is ignored, so the
                            // bar stays at 0 until the log yields a value. Only a reading of
                            // exactly 100 ends the loop and dismisses the dialog.
                            while (true) {
                                sleep(300);
                                progress = pc.calcProgress();
                                if (progress != 0 && progress < 100) {
                                    progressBar.setProgress(progress);
                                } else if (progress == 100){
                                    Log.i("ffmpeg", "==== progress is 100, exiting Progress update thread");
                                    pc.initCalcParamsForNextInter();
                                    progressBar.dismiss();

                                    return;
                                }
                            }

                        } catch (Exception e) {
                            // Any exception, such as an interrupt during sleep, ends polling and
                            // leaves the dialog as it is.
                            Log.e("threadmessage",e.getMessage());
                        }
                    }
                };
                // The poller starts first and runs alongside the native call below, so it can read
                // the log while the log is being written.
                t.start();
                try{
                    vk.run(complexCommandRotate, workFolder,_act);
                }catch(Throwable e){
                    // Catching Throwable means a failing native run still reaches the finally
                    // block and releases the wake lock; the outcome is left for the log to report.
                    Log.e("ffmpeg", "vk run exeption.", e);
                }finally{
                    if (wl.isHeld()) {
                        wl.release();
                    } else {
                        Log.i("ffmpeg", "Wake lock is already released, doing nothing");
                    }
                }
                Log.i("ffmpeg", "doInBackground finished");

            }catch(Exception e){
                System.out.println("Exception is ="+e.getLocalizedMessage());
            }
            return 0;
        }

        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onCancelled() {
            Log.i("ffmpeg", "onCancelled");
            //fexit is being called from the handler
            super.onCancelled();
        }

        /**
         * After completing the transcoding finally the below method is called.
         */
        @Override
        protected void onPostExecute(Integer result) {
            Log.i("ffmpeg", "onPostExecute");
            super.onPostExecute(result);

            // The outcome is a status line read from the log, not the result argument. The strings
            // compared below must match exactly what getReturnCodeFromLog returns.
            final String status = GeneralUtils.getReturnCodeFromLog(workFolder + "/vk.log");
            System.out.println("Status is:" + status);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // On Failed or Stopped, any partial output at folder_path is deleted. On
                    // Finished OK, the path is passed to GenericUtils.scanFile instead.
                    if (status.equals("Transcoding Status: Failed")) {
                        try {
                            File f = new File(folder_path);
                            if (f.exists()) f.delete();
                        } catch (Exception e) {

                        }
                        Toast.makeText(_act, "Cannot change the selected video file !!!", Toast.LENGTH_LONG).show();
                    } else if (status.equals("Transcoding Status: Stopped")) {
                        try {
                            File f = new File(folder_path);
                            if (f.exists()) f.delete();
                        } catch (Exception e) {

                        }
                        Toast.makeText(_act, "Process stopped !!!", Toast.LENGTH_LONG).show();
                    } else if (status.equals("Transcoding Status: Finished OK")) {
                        ArrayList<String> toBeScanned = new ArrayList<>();
                        toBeScanned.add(folder_path);
                        GenericUtils.scanFile(_act, toBeScanned);
                        Toast.makeText(_act, "File Created !!! Check the EasyVideoConvert folder !!!", Toast.LENGTH_LONG).show();
                    } else {
                        // Any other status string ends up here, and no file is deleted or scanned.
                        Toast.makeText(_act, "Something went wrong !!!", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    /**
     * Built while the activity is created, so it dispatches on the main thread. If progressBar is
     * still null, the message is ignored. Otherwise any message dismisses the dialog, but only
     * STOP_TRANSCODING_MSG calls fExit and deletes the output.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Log.i("ffmpeg", "Handler got message");
            if (progressBar != null) {
                progressBar.dismiss();
                if (msg.what == STOP_TRANSCODING_MSG) {
                    Log.i("ffmpeg", "Got cancel message, calling fexit");
                    vk.fExit(RotateVideo.this);
                    try {
                        File f = new File(folder_path);
                        if (f.exists()) f.delete();
                    } catch (Exception e) {

                    }
                }
            }
        }
    };
}
