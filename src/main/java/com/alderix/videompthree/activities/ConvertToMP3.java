/*
 * Lets the user pick a video, previews it, and converts its audio track to an mp3 by running an
 * ffmpeg command through LoadJNI on a background task. onActivityResult stores the chosen Uri in
 * uriVideo, and onClick reads it to start TranscdingBackground. The task shows a progress dialog
 * with a Cancel button while a separate thread polls the ffmpeg log for progress. Afterwards
 * onPostExecute reads the final status from the same log and then either deletes the output or
 * hands it to the media scanner helper. Cancel goes through handler, which stops ffmpeg and
 * deletes the output named by folder_path.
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

public class ConvertToMP3 extends AppCompatActivity implements View.OnClickListener {


    Toolbar toolbar;
    MediaController mediaController;
    Uri uriVideo = null;
    VideoView videoView;
    TextView textview;
    ImageView cancel_image;
    RadioGroup radioGroup;
    Button button ;
    public static final int VIDEO_REQUEST_CODE = 1 ;
    LoadJNI vk;

    /**
     * Audio bitrate in kbit/s that is passed to ffmpeg as -ab; it starts at average quality, and
     * the radio group sets it to 64, 128 or 320.
     */
    String bitRateSelected = "128";

    String filePath = "";
    /**** ffmpeg variables ****/
    String workFolder = null;
    /**
     * Log written during a run; the progress thread hands this path to ProgressCalculator to work
     * out the percentage.
     */
    String vkLogPath = null;
    public ProgressDialog progressBar;
    String progressTitle = "";
    String progressMsg = "";
    /**
     * Message code that the Cancel button sends to handler; a message with any other code would
     * only dismiss the dialog.
     */
    private final int STOP_TRANSCODING_MSG = -1;
    /**
     * Starts as a folder path, is cleared when a conversion starts and then replaced by the full
     * output mp3 path; the stop, cancel and failure paths delete the file at this path.
     */
    String folder_path = "";

    /**
     * Runs one conversion: onPreExecute builds the dialog on the UI thread, doInBackground
     * prepares the paths and runs ffmpeg synchronously, and onPostExecute reports the outcome it
     * reads from the log.
     */
    public class TranscdingBackground extends AsyncTask<String, Integer, Integer> {

        /**
         * Context used for the dialog, the wake lock, the file lookup and the toasts; the activity
         * passes itself.
         */
        Context _act;

        public TranscdingBackground(Context act) {
            _act = act;
        }

        @Override
        protected void onPreExecute() {

            progressTitle = "Converting video to mp3";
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
            // Not cancelable, so neither back nor a tap outside closes the dialog; only Cancel or
            // the end of the run removes it.
            progressBar.setCancelable(false);

            progressBar.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The stop is handled by handler rather than here, so every stop goes through
                    // one place that also deletes the output.
                    handler.sendEmptyMessage(STOP_TRANSCODING_MSG);
                }
            });
            progressBar.show();

        }

        @SuppressLint("NewApi")
        @Override
        protected Integer doInBackground(String... paths) {

            Log.i("ffmpeg","doInBackground started...");

            // Removes the previous run's log first, so progress and status are read only from this
            // run's output.
            GeneralUtils.deleteFileUtil(workFolder + "vk.log");
            PowerManager powerManager = (PowerManager) _act.getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running while ffmpeg works with the screen off;
            // the finally block below releases it after vk.run returns or throws.
            PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "VK_LOCK");
            Log.d("ffmpeg", "Acquire wake lock");
            wakeLock.acquire();
            System.out.println("URL VIDEO PATH=="+uriVideo.getPath()+"/");

            // Resolves the Uri returned by the picker to a File, so the retriever and ffmpeg get a
            // plain filesystem path.
            File actualFile = FileUtils.getFile(_act,uriVideo);

            String fileName = actualFile.getName();
            // Keeps the text before the first dot, so "clip.final.mp4" becomes "clip".
            if (fileName.indexOf(".") >= 0) {
                fileName = fileName.substring(0, fileName.indexOf("."));
            }



            //Retrieve bitrate of video
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(actualFile.getAbsolutePath());
            // The source video's bitrate is only logged; -ab below takes the chosen quality.
            String bitRate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            System.out.println("BitRate"+bitRate);

            //Retrieve height and width of video
            try{

                retriever.setDataSource(actualFile.getAbsolutePath());
                Bitmap bmp = retriever.getFrameAtTime();
                int videoHeight=bmp.getHeight();
                int videoWidth=bmp.getWidth();
                System.out.println("videoHeight ="+videoHeight);
                System.out.println("videoWidth  ="+videoWidth);


            }catch(Exception e){
                System.out.println("Exception");
            }
            GenericUtils.release(retriever);



            vkLogPath = workFolder + "vk.log";
            // Both branches use ExternalStorage/EasyVideoConvert/ConvertedMP3 and create it if it
            // is missing; on KitKat and later the folder File is first passed through
            // FileUtils.getUri and getFile before the existence check.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){


                File file = new File(Environment.getExternalStorageDirectory() + "/"+"EasyVideoConvert"+ "/"+"ConvertedMP3");
                folder_path = file.getAbsolutePath();
                if (!file.exists()) {
                    file.mkdirs();
                }
                // A number from randInt(1, 500) is appended to the base name, so "clip.mp4"
                // becomes something like clip237.mp3 inside the folder.
                folder_path = folder_path + "/"+fileName+""+ (GenericUtils.randInt(1, 500))+".mp3";
            } else{

                File file = new File(Environment.getExternalStorageDirectory() + "/" +"EasyVideoConvert"+ "/"+"ConvertedMP3");
                folder_path = file.getAbsolutePath();
                Uri uri = FileUtils.getUri(file);
                file = FileUtils.getFile(_act, uri);
                if (!file.exists()) {
                    file.mkdirs();
                }
                folder_path = folder_path + "/"+fileName+ ""+ (GenericUtils.randInt(1, 500))+".mp3";

            }

            // -y overwrites the output, -vn drops the video stream, -ar 44100 and -ac 2 give 44.1
            // kHz stereo, -ab the chosen quality in kbit/s ("128k"), and -f mp3 forces the container.
            String cmd[] = {"ffmpeg", "-y" ,"-i", actualFile.getAbsolutePath(),"-strict", "experimental", "-vn", "-ar", "44100", "-ac", "2", "-ab", bitRateSelected + "k", "-f", "mp3", folder_path};
            try {

                // Polls the log every 300 ms while vk.run blocks this task's thread. A reading of
                // 0 or above 100 is skipped, and exactly 100 resets the calculator, dismisses the
                // dialog and ends the loop. Any exception, including an interrupt during sleep,
                // also ends the polling.
                new Thread() {
                    ProgressCalculator pc = new ProgressCalculator(vkLogPath);

                    public void run() {
                        Log.d("ffmpeg", "Progress update started");
                        int progress = 0;
                        try {
                            while (true) {
                                sleep(300);
                                progress = pc.calcProgress();
                                if (progress == 0 || progress >= 100) {
                                    if (progress == 100){
                                        Log.i("ffmpeg", "==== progress is 100, exiting Progress update thread");
                                        pc.initCalcParamsForNextInter();
                                        progressBar.dismiss();
                                        break;
                                    }
                                    continue;
                                }
                                progressBar.setProgress(progress);
                            }
                        } catch (Exception e) {
                            Log.e("threadmessage", e.getMessage());
                        }
                    }
                }.start();

                try {
                    // Blocks until ffmpeg ends; errors are only logged, so the task still reaches
                    // onPostExecute, which decides the outcome from the log and not from this
                    // call.
                    vk.run(cmd, workFolder, _act);
                }
                catch (Throwable e) {
                    Log.e("ffmpeg", "vk run exeption.", e);
                }
                finally {

                    if (wakeLock.isHeld()) {
                        wakeLock.release();
                    }
                    else{
                        Log.i("ffmpeg", "Wake lock is already released, doing nothing");
                    }
                }

                Log.i("ffmpeg", "doInBackground finished");
            } catch (Exception e) {
                System.out.println("Exception is ="+e.getLocalizedMessage());
            }

            // The result passed to onPostExecute plays no part in the outcome; only the log status
            // does.
            return 0;
        }

        protected void onProgressUpdate(Integer... progress) {
        }

        protected void onCancelled() {
            Log.i("ffmpeg", "onCancelled");
            super.onCancelled();

        }

        protected void onPostExecute(final Integer result) {
        Log.i("ffmpeg", "onPostExecute");
        super.onPostExecute(result);
            // Takes the run's status string from the log. The exact texts compared below choose
            // the branch, and any other value, for example a missing status, falls through to the
            // generic error toast.
            final String status = GeneralUtils.getReturnCodeFromLog(workFolder +"/vk.log");
            System.out.println("Status is:"+status);
        // onPostExecute already runs on the UI thread, so the Runnable runs at once.
        runOnUiThread(new Runnable() {

            public void run() {
                if (status.equals("Transcoding Status: Failed"))
                {
                    // Failed and stopped runs delete the partial mp3 at folder_path; delete errors
                    // are swallowed so that the toast still appears.
                    try {
                    File f = new File(folder_path);
                    if (f.exists()) {
                        f.delete();
                    }
                    } catch (Exception e) {
                    }


                    Toast.makeText(_act, "Cannot convert the selected video file !!!", Toast.LENGTH_LONG).show();
                } else if ( status.equals("Transcoding Status: Stopped"))
                {
                    try {
                        File f = new File(folder_path);
                        if (f.exists()) {
                            f.delete();
                        }
                    } catch (Exception e) {
                    }
                    Toast.makeText(_act, "Process stopped !!!", Toast.LENGTH_LONG).show();
                } else if (status.equals("Transcoding Status: Finished OK"))
                {

                    // Only a finished run registers its output, as a one-item list passed to the
                    // scan helper.
                    ArrayList<String> converted_files = new ArrayList<>();
                    converted_files.add(folder_path);
                    GenericUtils.scanFile(_act, converted_files);
                    Toast.makeText(_act, "File Created !!! Check the EasyVideoConvert folder !!!", Toast.LENGTH_LONG).show();

                }
                else
                {
                    Toast.makeText(_act, "Something went wrong !!!", Toast.LENGTH_LONG).show();
                }


            }
        });

        }


    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_convert_to_mp3);
        initToolbar();
        initUi();
        setUpWorkFolder();
        setUpAvocarrotAd();
        setUpAvocarrotAdTop();
    }

    /**
     * Loads one native ad into the bottom container. The container stays hidden until an ad
     * arrives, and then its headline, icon and button are filled from the first ad in the list.
     * The button and the container are bound to that same ad so clicks and impressions count for
     * it.
     */
    private void setUpAvocarrotAd(){
        final AvocarrotCustom avocarrotCustom;


        final RelativeLayout container = (RelativeLayout) findViewById(R.id.avo_container);
        container.setVisibility(View.GONE);

        avocarrotCustom = new AvocarrotCustom(this,
                this.getString(R.string.avocarrot_api_key),
                this.getString(R.string.avocarrot_custom_placement_key));

        avocarrotCustom.setSandbox(false);
        avocarrotCustom.setLogger(true, "ALL");
        avocarrotCustom.setListener(new AvocarrotCustomListener() {

            @Override
            public void onAdLoaded(List<CustomModel> ads) {
                super.onAdLoaded(ads);
                // A null or empty list leaves the container hidden and sets nothing.
                if (ads == null || ads.size() < 1) return;

                // the same CustomModel object is used for bindView() and handleClick().
                final CustomModel ad = ads.get(0);
                container.setVisibility(View.VISIBLE);
                // this TextView holds the headline of the ad
                TextView headline = (TextView) findViewById(R.id.avo_ad_headline);
                // this ImageView holds the icon of the ad
                ImageView icon = (ImageView) findViewById(R.id.avo_ad_icon);
                // this Button performs the required action of the ad (Install, video, etc)
                final Button call2action = (Button) findViewById(R.id.avo_ad_button);
                headline.setText(ad.getTitle());

                call2action.setText(ad.getCTAText());

                // load the icon with the loader of the Avocarrot SDK.
                avocarrotCustom.loadImage(ad, icon);

                // bind the view that has to be recorded for the impression of the ad.
                avocarrotCustom.bindView(ad, container);

                call2action.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // perform the action that is assigned to the Ad (Application install, Video, etc)
                        avocarrotCustom.handleClick(ad);
                    }
                });
            }

        });

        avocarrotCustom.loadAd();

    }

    /**
     * Same flow as setUpAvocarrotAd with the same placement key, but bound to the top container
     * and its _top views.
     */
    private void setUpAvocarrotAdTop(){
        final AvocarrotCustom avocarrotCustom;


        final RelativeLayout container = (RelativeLayout) findViewById(R.id.avo_container_top);
        container.setVisibility(View.GONE);

        avocarrotCustom = new AvocarrotCustom(this,
                this.getString(R.string.avocarrot_api_key),
                this.getString(R.string.avocarrot_custom_placement_key));

        avocarrotCustom.setSandbox(false);
        avocarrotCustom.setLogger(true, "ALL");
        avocarrotCustom.setListener(new AvocarrotCustomListener() {

            @Override
            public void onAdLoaded(List<CustomModel> ads) {
                super.onAdLoaded(ads);
                if (ads == null || ads.size() < 1) return;

                // the same CustomModel object is used for bindView() and handleClick().
                final CustomModel ad = ads.get(0);
                container.setVisibility(View.VISIBLE);
                // this TextView holds the headline of the ad
                TextView headline = (TextView) findViewById(R.id.avo_ad_headline_top);
                // this ImageView holds the icon of the ad
                ImageView icon = (ImageView) findViewById(R.id.avo_ad_icon_top);
                // this Button performs the required action of the ad (Install, video, etc)
                final Button call2action = (Button) findViewById(R.id.avo_ad_button_top);
                headline.setText(ad.getTitle());

                call2action.setText(ad.getCTAText());

                // load the icon with the loader of the Avocarrot SDK.
                avocarrotCustom.loadImage(ad, icon);

                // bind the view that has to be recorded for the impression of the ad.
                avocarrotCustom.bindView(ad, container);

                call2action.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // perform the action that is assigned to the Ad (Application install, Video, etc)
                        avocarrotCustom.handleClick(ad);
                    }
                });
            }

        });

        avocarrotCustom.loadAd();
    }

    private void setUpWorkFolder() {
        // The app's private files folder, with a trailing slash so that "vk.log" can be appended
        // directly; vk.run also receives it as its work folder.
        workFolder = getFilesDir() + "/";
        Log.i("ffmpeg", getString(R.string.app_name) + " version: " + GeneralUtils.getVersionName(this));
        workFolder = getFilesDir() + "/";
        Log.i("ffmpeg", "workFolder (license and logs location) path: " + workFolder);
        vkLogPath = workFolder + "vk.log";

        folder_path = GenericUtils.getFolderPath();
    }


    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Convert to mp3");
        toolbar.setTitleTextColor(getResources().getColor(R.color.background_window));
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        setSupportActionBar(toolbar);
        // Shows the up arrow; a tap on it arrives as android.R.id.home in onOptionsItemSelected,
        // which finishes the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    private void initUi(){
        videoView =(VideoView)findViewById(R.id.videoView);
        mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        textview = (TextView)findViewById(R.id.textView);
        textview.setOnClickListener(this);

        radioGroup = (RadioGroup)findViewById(R.id.radio_grp);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId==R.id.radio_low_quality){
                    bitRateSelected = "64";
                }else if(checkedId==R.id.radio_avg_quality){
                    bitRateSelected = "128";
                }else if(checkedId==R.id.radio_high_quality){
                    bitRateSelected = "320";
                }
            }
        });

        cancel_image =(ImageView)findViewById(R.id.cancel_video);
        cancel_image.setOnClickListener(this);

         button = (Button) findViewById(R.id.button);
        button.setOnClickListener(this);


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the activity and then falls through to the superclass, whose result is
        // returned for every item.
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Created while the activity is built on the main thread, so its messages are handled on the
     * UI thread. The dialog is dismissed for any message; only STOP_TRANSCODING_MSG also stops
     * ffmpeg and deletes the output.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            Log.i("ffmpeg", "Handler got message");

            if (progressBar != null) {
                progressBar.dismiss();
                if (msg.what == STOP_TRANSCODING_MSG) {
                    Log.i("ffmpeg", "Got cancel message, calling fexit");

                    // vk is the LoadJNI made in onPreExecute, so this targets the run in progress,
                    // even one whose ffmpeg has not started yet.
                    vk.fExit(ConvertToMP3.this);

                    try {
                        File f = new File(folder_path);
                        if (f.exists()) {
                            f.delete();
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
    };


    /**
     * Switches between the video preview and the "pick a video" prompt; the cancel icon is shown
     * only together with the preview.
     */
    private void setVideoViewVisible(boolean isVisible){
        if(isVisible){
            videoView.setVisibility(View.VISIBLE);
            textview.setVisibility(View.GONE);
            cancel_image.setVisibility(View.VISIBLE);

        }else{
            videoView.setVisibility(View.GONE);
            textview.setVisibility(View.VISIBLE);
            cancel_image.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.cancel_video:
                    // Clearing uriVideo makes the convert button show the "select video first"
                    // toast until another video is picked.
                    uriVideo = null;
                    videoView.stopPlayback();
                    setVideoViewVisible(false);
                break;

            case R.id.textView:
                // Lets any app that can supply a video answer; the chosen Uri comes back in
                // onActivityResult under VIDEO_REQUEST_CODE.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("video/*");
                startActivityForResult( intent, VIDEO_REQUEST_CODE );
                break;

            case R.id.button:
               // A conversion needs a chosen video; each click with one starts a new task and a
               // new dialog.
               if(uriVideo!=null)
                  new TranscdingBackground(ConvertToMP3.this).execute("");
               else{
                 Toast.makeText(ConvertToMP3.this,"Select video first",Toast.LENGTH_LONG).show();
               }
                break;

            default:break;
        }
    }
    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        super.onActivityResult( requestCode, resultCode, data );
        // A null data Intent leaves the current selection and the views unchanged.
        if(data!=null) {
            if (requestCode == VIDEO_REQUEST_CODE) {
                uriVideo = data.getData();

                setVideoViewVisible(true);
                videoView.setMediaController(mediaController);
                videoView.setVideoURI(uriVideo);
                videoView.requestFocus();
                videoView.start();
            }else{
                setVideoViewVisible(false);
            }
        }
    }
}
