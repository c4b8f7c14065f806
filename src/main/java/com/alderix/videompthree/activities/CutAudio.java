/*
 * Lets the user pick an audio file, choose a start and an end time, and cut that range into a new
 * .mp3 file with ffmpeg through LoadJNI. Control runs from onClick (chooser, then a duration read)
 * through showPickerFrom and showPickerTo, which fill fromTime and toTime, to checkdate, which
 * checks them against the duration and starts TranscdingBackground. The task shows a progress
 * dialog, builds the output path in folder_path and runs ffmpeg while a side thread polls vk.log
 * for progress. onPostExecute reads the return status from the same log to keep or delete the
 * output. These steps share their state through the activity's fields, and onCreate also loads two
 * ad slots.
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
import com.alderix.videompthree.utils.MyTimePickerDialog;
import com.ipaulpro.afilechooser.utils.FileUtils;
import com.netcompss.loader.LoadJNI;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CutAudio extends AppCompatActivity implements View.OnClickListener{
    Button selectAudio;
    TextView audio_txt;
    /**
     * Set by onActivityResult; onClick treats its starting value as meaning no file is selected
     * yet.
     */
    String audioFilePath = "";
    /**
     * The app's private files folder with a trailing slash; ffmpeg gets it as its working folder
     * and writes vk.log there.
     */
    String workFolder = null;
    public ProgressDialog progressBar;
    /**
     * A new LoadJNI is made for each run in onPreExecute; the handler calls fExit on it to stop a
     * running cut.
     */
    LoadJNI vk;
    String vkLogPath = null;
    String progressMsg = "";
    Toolbar toolbar;
    int id = 1;
    /**
     * Message code sent to the handler only by the progress dialog's Cancel button.
     */
    private final int STOP_TRANSCODING_MSG = -1;
    /**
     * Both are "HH:mm:ss" strings built from the pickers and passed unchanged to ffmpeg's -ss and
     * -to options.
     */
    String fromTime="",toTime="";
    Button addIt;
    Uri uriAudio;
    /**
     * Duration in milliseconds, as the text returned by MediaMetadataRetriever; it is null when
     * the file gives no duration.
     */
    String durationOfAudio = "";
    /**
     * folder_path holds the output file path once doInBackground builds it; times holds the
     * duration as formatted by GenericUtils.convertMillis, which checkdate parses as HH:mm:ss.
     */
    String folder_path = "",times="";
    /**
     * Holds the paths handed to GenericUtils.scanFile after a successful cut.
     */
    ArrayList<String> toBeScanned;

    // Dismisses the progress dialog; on a cancel message stops ffmpeg and removes the partial output
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.i("ffmpeg", "Handler got message");
            if (progressBar != null) {
                progressBar.dismiss();
                // STOP_TRANSCODING_MSG comes only from the dialog's Cancel button. folder_path
                // holds the output file built in doInBackground, or "" before that, so only the
                // partial output is deleted.
                if (msg.what == STOP_TRANSCODING_MSG) {
                    Log.i("ffmpeg", "Got cancel message, calling fexit");
                    vk.fExit(CutAudio.this);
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
     * Order matters: the views must exist before initUi binds listeners, and setUpWorkFolder fills
     * workFolder and vkLogPath before any cut can start.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cut_audio);

        initToolbar();
        initUi();
        setUpWorkFolder();

        setUpAvocarrotAdTop();
        setUpAvocarrotAd();
    }
    /**
     * Because workFolder ends with "/", appending "vk.log" gives the log file inside the files
     * folder, the same file that ProgressCalculator and getReturnCodeFromLog read later.
     */
    private void setUpWorkFolder() {
        workFolder = getFilesDir() + "/";
        Log.i("ffmpeg", getString(R.string.app_name) + " version: " +
                GeneralUtils.getVersionName(this));
        workFolder = getFilesDir() + "/";

        Log.i("ffmpeg", "workFolder (license and logs location) path: " + workFolder);
        vkLogPath = workFolder + "vk.log";

        folder_path=GenericUtils.getFolderPath();
    }

    /**
     * Home-as-up shows a back arrow whose click arrives as android.R.id.home in
     * onOptionsItemSelected, which finishes the activity.
     */
    private void initToolbar(){
        // add back arrow to toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Cut audio");
        toolbar.setTitleTextColor(getResources().getColor(R.color.background_window));
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Both buttons send their clicks to this activity's onClick, which tells them apart by view
     * id.
     */
    private void initUi(){
        selectAudio = (Button)findViewById(R.id.selectAudio);
        selectAudio.setOnClickListener(this);
        audio_txt = (TextView)findViewById(R.id.audio_txt);
        addIt = (Button)findViewById(R.id.add);
        addIt.setOnClickListener(this);
    }

    /**
     * The bottom slot stays hidden until ads arrive; onAdLoaded uses only the first ad of the
     * list, fills headline, icon and button, and hands the button's click to the ad SDK. A null or
     * empty list leaves the slot hidden.
     */
    private void setUpAvocarrotAd() {

        final RelativeLayout container = (RelativeLayout) findViewById(R.id.avo_container);
        container.setVisibility(View.GONE);

        final AvocarrotCustom avocarrotCustom = new AvocarrotCustom(this,
                getString(R.string.avocarrot_api_key),
                getString(R.string.avocarrot_custom_placement_key));

        avocarrotCustom.setSandbox(false);
        avocarrotCustom.setLogger(true, "ALL");
        avocarrotCustom.setListener(new AvocarrotCustomListener() {
            @Override
            public void onAdLoaded(List<CustomModel> ads) {
                super.onAdLoaded(ads);

                if (ads != null && ads.size() >= 1) {
                    final CustomModel ad = ads.get(0);
                    container.setVisibility(View.VISIBLE);

                    TextView title = (TextView) CutAudio.this.findViewById(R.id.avo_ad_headline);
                    ImageView imageView = (ImageView) CutAudio.this.findViewById(R.id.avo_ad_icon);
                    Button button = (Button) CutAudio.this.findViewById(R.id.avo_ad_button);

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
            }
        });
        avocarrotCustom.loadAd();
    }

    /**
     * Same flow as setUpAvocarrotAd, but with its own SDK instance and the "_top" view ids, so
     * each slot binds and handles its own ad.
     */
    private void setUpAvocarrotAdTop() {

        final RelativeLayout container = (RelativeLayout) findViewById(R.id.avo_container_top);
        container.setVisibility(View.GONE);

        final AvocarrotCustom avocarrotCustom = new AvocarrotCustom(this,
                getString(R.string.avocarrot_api_key),
                getString(R.string.avocarrot_custom_placement_key));

        avocarrotCustom.setSandbox(false);
        avocarrotCustom.setLogger(true, "ALL");
        avocarrotCustom.setListener(new AvocarrotCustomListener() {
            @Override
            public void onAdLoaded(List<CustomModel> ads) {
                super.onAdLoaded(ads);

                if (ads != null && ads.size() >= 1) {
                    final CustomModel ad = ads.get(0);
                    container.setVisibility(View.VISIBLE);

                    TextView title = (TextView) CutAudio.this.findViewById(R.id.avo_ad_headline_top);
                    ImageView imageView = (ImageView) CutAudio.this.findViewById(R.id.avo_ad_icon_top);
                    Button button = (Button) CutAudio.this.findViewById(R.id.avo_ad_button_top);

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

    @Override
    @SuppressLint("NewApi")
    public void onClick(View view) {
        if (view.getId() == R.id.selectAudio) {
            Intent mediaChooser = new Intent(Intent.ACTION_GET_CONTENT);
            mediaChooser.setType("audio/*");
            startActivityForResult(mediaChooser, 2);
        }
        if (view.getId() == R.id.add) {

            if (audioFilePath.equals("")) {
                Toast.makeText(this, "Select audio first", Toast.LENGTH_SHORT).show();
            } else {
                File fileAudio = FileUtils.getFile(CutAudio.this, uriAudio);
                String nameOfAudio = fileAudio.getName();
                // The name is cut at its first dot, so "my.song.mp3" gives "my". A name with no dot
                // is kept whole.
                String nameOfAudio_f = nameOfAudio.indexOf(".") >= 0 ? nameOfAudio.substring(0, nameOfAudio.indexOf(".")) : nameOfAudio;
                
                // METADATA_KEY_DURATION gives milliseconds as text; extractMetadata returns null
                // when the file has no such value, which leads to the "Process Failed" toast
                // instead of the pickers.
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(fileAudio.getAbsolutePath());
                durationOfAudio = retriever.extractMetadata(
                        MediaMetadataRetriever.METADATA_KEY_DURATION);
                GenericUtils.release(retriever);

                // The pickers open only when a duration was read, because showPickerFrom and
                // showPickerTo parse it with Long.parseLong.
                if (uriAudio == null)
                    Toast.makeText(this, "Select video first", Toast.LENGTH_SHORT).show();
                else if (durationOfAudio == null)
                    Toast.makeText(this, "Process Failed !!!", Toast.LENGTH_SHORT).show();
                else {
                    showPickerFrom(view);
                }
            }
        }
    }

    /**
     * Request code 2 with data stores the chosen URI and turns it into an absolute path with
     * FileUtils, shown in audio_txt; any other result code RESULT_CANCELED gives the "Cancelled!"
     * toast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2 && data != null) {
            uriAudio = data.getData();
            audioFilePath = FileUtils.getFile(CutAudio.this, uriAudio).getAbsolutePath();
            audio_txt.setText(audioFilePath);
            System.out.println("uriAudio= " + uriAudio);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            Toast.makeText(this, "Cancelled!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The title shows the total duration and the picker starts at 0:0:0. Each part is padded to
     * two digits, so hour 0, minute 1 and second 5 give "00:01:05". The To picker opens only after
     * From is set, so fromTime is always filled before toTime.
     */
    public void showPickerFrom(final View v) {
        String times = GenericUtils.convertMillis(Long.parseLong(durationOfAudio));
        MyTimePickerDialog mTimePicker = new MyTimePickerDialog(this, "FromTime -Total Duration:"+times, new MyTimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(com.alderix.videompthree.utils.TimePicker view, int hourOfDay, int minute, int seconds) {

                fromTime=( String.format("%02d", hourOfDay)+":"+String.format("%02d", minute)+":"+ String.format("%02d", seconds));
                System.out.println("FromTime=" + fromTime);
                showPickerTo(v);
            }
        }, 0, 0, 0, true);
        mTimePicker.show();
    }



    public void showPickerTo(View v) {

        // Stored in the times field rather than a local because checkdate parses it as the upper
        // limit.
        times = GenericUtils.convertMillis(Long.parseLong(durationOfAudio));
        MyTimePickerDialog mTimePicker = new MyTimePickerDialog(this, "To -Total Duration:"+times, new MyTimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(com.alderix.videompthree.utils.TimePicker view, int hourOfDay, int minute, int seconds) {

                // toTime is built the same way as fromTime; checkdate is called only after both
                // pickers have been set.
                toTime=( String.format("%02d", hourOfDay)+":"+String.format("%02d", minute)+":"+ String.format("%02d", seconds));
                System.out.println("ToTime="+toTime);
                progressMsg = "Time:"+fromTime+"-"+toTime+"\nPress the cancel button to end the operation";
                checkdate(fromTime,toTime);

            }
        }, 0, 0, 0, true);
        mTimePicker.show();

    }

    /**
     * All three strings are parsed with the same HH:mm:ss pattern, so they compare as times on one
     * day. Example with duration "00:03:20": from "00:01:00" and to "00:02:30" start the task; to
     * "00:04:00" gives the to-time toast; from "00:05:00" fails the outer test and gives the
     * from-time toast at the end.
     */
    public void checkdate(String fromTime, String toTime) {

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        Date d1;
        Date d2;
        Date d3 = null;


        d1 = null;
        d2 = null;
        try {
            d1 = sdf.parse(fromTime);
            d2 = sdf.parse(toTime);

            // times comes from GenericUtils.convertMillis and is parsed with the same pattern as
            // the picker values.
            d3 = sdf.parse(times);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        System.out.println("1. " + sdf.format(d1).toUpperCase());
        System.out.println("2. " + sdf.format(d2).toUpperCase());
        // The cut starts only when neither from nor to is after the duration, which is shown in
        // whole seconds, and from is before to.
        if (CutAudio.compareToOne(d1,d3) <= 0) {
            if(CutAudio.compareToTwo(d2,d3) <= 0){
                if (CutAudio.compareTo(d1, d2) < 0) {
                    System.out.println("d1 is before d2");
                    System.out.println("correct input....");

                    TranscdingBackground trans = new TranscdingBackground(this);
                    // doInBackground does not read this argument; it resolves the file again from
                    // uriAudio.
                    trans.execute(audioFilePath);

                } else if (CutAudio.compareTo(d1, d2) > 0) {
                    System.out.println("d1 is after d2");
                    System.out.println("From time greater....");

                    CutAudio.this.runOnUiThread(
                            new Runnable() {
                                public void run() {
                                    Toast.makeText(CutAudio.this, "From time greater than duration !!!", Toast.LENGTH_LONG).show();
                                }
                            });

                } else {
                    System.out.println("d1 is equal to d2");
                    System.out.println("equal time...");

                    CutAudio.this.runOnUiThread(
                            new Runnable() {
                                public void run() {
                                    Toast.makeText(CutAudio.this, "Both from and to times are equal !!!", Toast.LENGTH_LONG).show();
                                }
                            });

                }
            }
            // Runs separately from the inner test above, and only when from is within the
            // duration, so a to time past the end gets its own toast.
            if(CutAudio.compareToTwo(d2,d3) > 0){
                System.out.println("To time greater then duration");
                CutAudio.this.runOnUiThread(
                        new Runnable() {
                            public void run() {
                                Toast.makeText(CutAudio.this, "To time greater then duration !!!", Toast.LENGTH_LONG).show();
                            }
                        });
            }
        }
        // Reached when from is past the duration; the to-time tests above are then skipped.
        if (CutAudio.compareToOne(d1,d3) > 0) {

            System.out.println("From time greater then duration");
            CutAudio.this.runOnUiThread(
                    new Runnable() {
                        public void run() {
                            Toast.makeText(CutAudio.this, "From time greater then duration !!!", Toast.LENGTH_LONG).show();
                        }
                    });

        }
    }

    /**
     * Returns the difference in milliseconds, and only its sign is used: "00:01:00" against
     * "00:02:30" gives -90000, so date1 is earlier.
     */
    public static long compareTo(Date date1, Date date2) {
        long diff = date1.getTime() - date2.getTime();
        return diff;
    }

    /**
     * Same arithmetic as compareTo, used for the from time against the duration.
     */
    public static long compareToOne(Date date1, Date date3) {
        long diff = date1.getTime() - date3.getTime();
        return diff;
    }

    /**
     * Same arithmetic as compareTo, used for the to time against the duration.
     */
    public static long compareToTwo(Date date2, Date date3) {
        long diff = date2.getTime() - date3.getTime();
        return diff;
    }


    /**
     * onPreExecute shows the dialog on the UI thread, doInBackground runs ffmpeg off it, and
     * onPostExecute reports. The Integer result is always 0; the real outcome is read from vk.log.
     */
    public class TranscdingBackground extends AsyncTask<String, Integer, Integer>{

        /**
         * Context used for the dialog, the power service, resolving the URI and running ffmpeg.
         */
        Context _act;
        public TranscdingBackground(Context act){
            _act = act;
        }
        @Override
        protected void onPreExecute(){
            // Made before the dialog shows, so that Cancel also stops a run whose ffmpeg has not
            // started yet; folder_path is cleared so that such a Cancel deletes no earlier output.
            vk = new LoadJNI();
            folder_path = "";
            progressBar = new ProgressDialog(_act);
            progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressBar.setTitle("Trimming file");
            progressBar.setIcon(R.drawable.ic_file);
            progressBar.setMessage("Time:"+fromTime+"-"+toTime+"\nPress the cancel button to end the operation");

            progressBar.setMax(100);
            progressBar.setProgress(0);
            // Not cancelable, so back and outside touches cannot close the dialog; only the Cancel
            // button ends the run, through the handler.
            progressBar.setCancelable(false);
            progressBar.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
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

            // Removes the previous run's log so that progress and the final status come only from
            // this run.
            GeneralUtils.deleteFileUtil(workFolder + "/vk.log");
            PowerManager powerManager = (PowerManager) _act.getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running while the screen is off; it is released in
            // the finally block after vk.run.
            final PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "VK_LOCK");
            Log.d("ffmpeg", "Acquire wake lock");
            wakeLock.acquire();

            System.out.println("URL Audio PATH=="+uriAudio.getPath()+"/");

            File fileAudio = FileUtils.getFile(_act, uriAudio);
            String nameOfAudio = fileAudio.getName();
            String nameOfAudio_f = nameOfAudio.indexOf(".") >= 0 ? nameOfAudio.substring(0, nameOfAudio.indexOf(".")) : nameOfAudio;

            // The frame size is only printed; any failure here, such as no frame in an audio-only
            // file, is caught and ignored so the cut goes on.
            File fileWidthHeight= FileUtils.getFile(_act, uriAudio);
            String nameOfWidthHeight = fileWidthHeight.getName();
            String nameOfWidthHeight_f = nameOfWidthHeight.indexOf(".") >= 0 ? nameOfWidthHeight.substring(0, nameOfWidthHeight.indexOf(".")) : nameOfWidthHeight;
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(fileWidthHeight.getAbsolutePath());
            try {
                retriever.setDataSource(fileWidthHeight.getAbsolutePath());
                Bitmap bmp = retriever.getFrameAtTime();

                int videoHeight = bmp.getHeight();
                int videoWidth = bmp.getWidth();
                System.out.println("videoHeight ="+videoHeight);
                System.out.println("videoWidth  ="+videoWidth);
            }
            catch (Exception e){
                System.out.println("Exception");
            }
            GenericUtils.release(retriever);
            // Set again so that the progress thread made below reads this run's log.
            vkLogPath = workFolder + "vk.log";

            //Create new file here
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                // below 4.4 version
                File folder = new File(Environment.getExternalStorageDirectory() + "/EasyVideoConvert/CutAudioFile");
                folder_path = folder.getAbsolutePath();
                if (!folder.exists()) {
                    folder.mkdir();
                }
                folder_path=""+folder_path+"/"+nameOfAudio_f+String.valueOf(GenericUtils.randInt(1,200))+".mp3";

            } else{
                File folder = new File(Environment.getExternalStorageDirectory() + "/EasyVideoConvert/CutAudioFile");
                folder_path = folder.getAbsolutePath();
                if (!folder.exists()) {
                    folder.mkdir();
                }
                folder_path=""+folder_path+"/"+nameOfAudio_f+String.valueOf(GenericUtils.randInt(1,200))+".mp3";

            }

            // -acodec copy copies the audio stream without re-encoding, -ss and -to give the start
            // and end, and -y lets ffmpeg overwrite a file that already has the chosen name.
            String[] complexCommand = {"ffmpeg","-y" ,"-i", fileAudio.getAbsolutePath(),"-strict","experimental",
                    "-acodec","copy", "-ss", fromTime, "-to", toTime, folder_path};

            try {
                // The calculator is made when this thread object is built, so it reads the
                // vkLogPath set above. Every 300 ms it checks progress: values between 1 and 99
                // move the bar, 0 polls again, and 100 resets the calculator and ends the loop.
                Thread ptt = new Thread() {


                    ProgressCalculator pc = new ProgressCalculator(vkLogPath);

                    public void run() {
                        Log.d("ffmpeg", "Progress update started");
                        //progress calculation
                        try {
                            while (true) {
                                sleep(300);
                                int progress = pc.calcProgress();
                                if (progress != 0 && progress < 100) {
                                    progressBar.setProgress(progress);
                                    continue;
                                }
                                if (progress == 100)
                                {
                                    Log.i("ffmpeg", "==== progress is 100, exiting Progress update thread");
                                    pc.initCalcParamsForNextInter();
                                    break;
                                }
                            }
                            // After reaching 100 the thread closes the dialog. The log stays for
                            // onPostExecute; the next run deletes it first.
                            progressBar.dismiss();
                        } catch (Exception e) {
                            Log.e("threadmessage", e.getMessage());
                        }

                    }
                };
                ptt.start();



                try {
                    // vk.run blocks until ffmpeg ends or fExit from the handler stops it; any
                    // Throwable is logged and not rethrown, so onPostExecute still runs.
                    vk.run(complexCommand, workFolder, _act);

                } catch (Throwable e) {
                    Log.e("ffmpeg", "vk run exeption.", e);
                } finally {
                    // The finally block releases the wake lock even when vk.run throws; the isHeld
                    // check stops it from being released twice.
                    if (wakeLock.isHeld()) {
                        wakeLock.release();
                    } else {
                        Log.i("ffmpeg", "Wake lock is already released, doing nothing");
                    }
                }
                Log.i("ffmpeg", "doInBackground finished");
            }
            catch(Exception e){
                System.out.println("Exception is ="+e.getLocalizedMessage());
            }
            return 0;

        }

        @Override
        protected void onProgressUpdate(Integer... progress){

        }

        @Override
        protected void onCancelled() {
            Log.i("ffmpeg", "onCancelled");
            super.onCancelled();
        }

        /**
         * getReturnCodeFromLog reads the status line from vk.log. Failed and Stopped delete the
         * output file, Finished OK has it scanned so media apps see it, and any other status gives
         * a generic toast.
         */
        @Override
        protected void onPostExecute(Integer result){
            Log.i("ffmpeg", "onPostExecute");
            super.onPostExecute(result);
            final String status = GeneralUtils.getReturnCodeFromLog(workFolder + "/vk.log");

            CutAudio.this.runOnUiThread(new Runnable() {
                public void run() {
                    if (status.equals("Transcoding Status: Failed")) {
                        try {
                            File f = new File(folder_path);
                            if (f.exists()) {

                                f.delete();
                            }
                        } catch (Exception e) {

                        }
                        Toast.makeText(_act, "Process Failed !!!", Toast.LENGTH_LONG).show();

                    }
                    else if (status.equals("Transcoding Status: Stopped")) {
                        try {
                            File f = new File(folder_path);
                            if (f.exists()) {

                                f.delete();
                            }
                        } catch (Exception e) {

                        }
                        Toast.makeText(_act, "Process stopped !!!", Toast.LENGTH_LONG).show();
                    }
                    else if (status.equals("Transcoding Status: Finished OK")) {
                        // A new list holding only this run's output, so earlier files are not
                        // scanned again.
                        toBeScanned = new ArrayList<String>();
                        toBeScanned.add(folder_path);
                        GenericUtils.scanFile(_act,toBeScanned);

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

}
