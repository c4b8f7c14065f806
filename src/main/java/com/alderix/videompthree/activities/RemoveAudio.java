/*
 * Lets the user pick a video, preview it, and save a copy without its audio by running ffmpeg
 * through LoadJNI in a background task. A tap on the text view opens a content picker, and
 * onActivityResult stores the chosen Uri and starts playback. The button starts
 * TranscdingBackground only once a Uri is held. The task builds an output path, runs ffmpeg while
 * a second thread polls vk.log in workFolder to drive the progress dialog, and onPostExecute reads
 * the final status from that same log. The dialog's Cancel goes through handler, and vk,
 * progressBar and folder_path are activity fields shared by all these steps.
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
import com.ipaulpro.afilechooser.utils.FileUtils;
import com.netcompss.loader.LoadJNI;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is the click listener for the picker text, the cancel icon and the start button,
 * and onClick tells them apart by view id.
 */
public class RemoveAudio extends AppCompatActivity implements View.OnClickListener {
	Toolbar toolbar;
	public static final int VIDEO_REQUEST_CODE = 1;
	/**
	 * Null means no video is chosen; the start button checks it and the cancel icon resets it to
	 * null.
	 */
	Uri uriVideo = null;
	/**
	 * The app's files directory with a trailing slash; LoadJNI gets it as its working folder, and
	 * vk.log inside it is read for progress and status.
	 */
	String workFolder = null;
	String vkLogPath = null;
	String progressTitle = "";
	String progressMsg = "";
	public ProgressDialog progressBar;
	LoadJNI vk;
	VideoView videoView;
	MediaController mediaController;
	TextView textview;
	ImageView cancel_image;
	Button button;
	int id = 1;
	/**
	 * Used as the message's what value; handler stops ffmpeg only for this value, and other
	 * messages just dismiss the dialog.
	 */
	private final int STOP_TRANSCODING_MSG = -1;
	/**
	 * Path of the output file; it is deleted on cancel, failure or stop, so it must name the
	 * current run's output when that happens.
	 */
	String folder_path = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remove_audio);
		initToolbar();
		initUi();
		// Must run before any task starts, because the task and handler read workFolder, vkLogPath
		// and folder_path.
		setUpWorkFolder();
		setUpAvocarrotAdTop();
		setUpAvocarrotAd();
	}

	private void setUpWorkFolder () {
		workFolder = getFilesDir() + "/";

		Log.i("ffmpeg", getString(R.string.app_name) + " version: " + GeneralUtils.getVersionName(this));
		workFolder = getFilesDir() + "/";
		Log.i("ffmpeg", "workFolder (license and logs location) path: " + workFolder);

		vkLogPath = workFolder + "vk.log";
		folder_path = GenericUtils.getFolderPath();
	}

	private void initToolbar () {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle("Remove Audio");
		toolbar.setTitleTextColor(getResources().getColor(R.color.background_window));
		toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	private void initUi () {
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

	private void setUpAvocarrotAd () {
		final RelativeLayout container = (RelativeLayout) findViewById(R.id.avo_container);
		// Kept hidden until an ad arrives, so a failed or empty load shows nothing.
		container.setVisibility(View.GONE);

		final AvocarrotCustom avocarrotCustom = new AvocarrotCustom(this, getString(R.string.avocarrot_api_key), getString(R.string.avocarrot_custom_placement_key));
		avocarrotCustom.setSandbox(false);
		avocarrotCustom.setLogger(true, "ALL");
		avocarrotCustom.setListener(new AvocarrotCustomListener() {
			@Override
			public void onAdLoaded(final List<CustomModel> ads) {
				super.onAdLoaded(ads);

				// Only the first ad is shown; a null or empty list leaves the container hidden.
				if (ads != null && ads.size() >= 1) {
					final CustomModel ad = ads.get(0);
					container.setVisibility(View.VISIBLE);
					TextView title = (TextView) findViewById(R.id.avo_ad_headline);
					ImageView imageView = (ImageView) findViewById(R.id.avo_ad_icon);
					Button button = (Button) findViewById(R.id.avo_ad_button);
					title.setText(ad.getTitle());
					button.setText(ad.getCTAText());
					avocarrotCustom.loadImage(ad, imageView);
					avocarrotCustom.bindView(ad, container) ;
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
	 * Same steps as setUpAvocarrotAd, but bound to the views with the _top ids.
	 */
	private void setUpAvocarrotAdTop () {
		final RelativeLayout container = (RelativeLayout) findViewById(R.id.avo_container_top);
		container.setVisibility(View.GONE);

		final AvocarrotCustom avocarrotCustom = new AvocarrotCustom(this, getString(R.string.avocarrot_api_key), getString(R.string.avocarrot_custom_placement_key));
		avocarrotCustom.setSandbox(false);
		avocarrotCustom.setLogger(true, "ALL");
		avocarrotCustom.setListener(new AvocarrotCustomListener() {
			@Override
			public void onAdLoaded(final List<CustomModel> ads) {
				super.onAdLoaded(ads);


				if (ads != null && ads.size() >= 1) {
					final CustomModel ad = ads.get(0);
					container.setVisibility(View.VISIBLE);
					TextView title = (TextView) findViewById(R.id.avo_ad_headline_top);
					ImageView imageView = (ImageView) findViewById(R.id.avo_ad_icon_top);
					Button button = (Button) findViewById(R.id.avo_ad_button_top);
					title.setText(ad.getTitle());
					button.setText(ad.getCTAText());
					avocarrotCustom.loadImage(ad, imageView);
					avocarrotCustom.bindView(ad, container) ;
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
		int id = item.getItemId();

		// The toolbar's Up arrow closes this screen.
		if (id == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * True shows the video and the cancel icon and hides the picker text; false does the reverse.
	 */
	private void setVideoViewVisible (boolean b) {
		if (b) {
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
	public void onClick (View v) {
		switch (v.getId()) {
			case R.id.cancel_video:
				// With uriVideo cleared, the start button only shows a toast until a new video is
				// picked.
				uriVideo = null;
				videoView.stopPlayback();
				setVideoViewVisible(false);
				break;
			case R.id.textView:
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("video/*");
				startActivityForResult(intent, VIDEO_REQUEST_CODE);
				break;
			case R.id.button:
				if (uriVideo != null) {
					// A new task is made on each tap because an AsyncTask instance can be executed
					// only once; its String argument is not read.
					new TranscdingBackground(this).execute("");
				} else {
					Toast.makeText(this, "Select video first", Toast.LENGTH_LONG).show();
				}
				break;
			default:
				break;
		}
	}


	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A closed picker returns null data, which leaves the current choice and view unchanged;
		// any non-null data for the video request is taken as the new choice.
		if (data != null) {
			if (requestCode == VIDEO_REQUEST_CODE) {
				uriVideo = data.getData();
				setVideoViewVisible(true);

				videoView.setMediaController(mediaController);
				videoView.setVideoURI(uriVideo);
				videoView.requestFocus();
				videoView.start();
			} else {
				setVideoViewVisible(false);
			}
		}

	}

	public class TranscdingBackground extends AsyncTask<String, Integer, Integer> {

		Context _act;

		public TranscdingBackground (Context act) {
			this._act = act;
		}

		@Override
		protected void onPreExecute () {
			progressTitle = "Removing Audio...";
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
			// Back and outside taps can't close the dialog, so the Cancel button is the only way
			// the user stops a run.
			progressBar.setCancelable(false);
			progressBar.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick (DialogInterface dialog, int which) {
					// Routed through handler, which dismisses the dialog, calls fExit and deletes
					// whatever output file folder_path names.
					handler.sendEmptyMessage(STOP_TRANSCODING_MSG);
				}
			});
			progressBar.show();
		}

		@SuppressLint("NewApi")
		@Override
		protected Integer doInBackground (String... strings) {

			Log.i("ffmpeg", "doInBackground started...");
			// The old log is deleted first so that progress and the final status come from this
			// run only.
			GeneralUtils.deleteFileUtil(workFolder + "vk.log");

			// keep the CPU running while ffmpeg works
			PowerManager powerManager = (PowerManager) _act.getSystemService(Context.POWER_SERVICE);
			PowerManager.WakeLock wakeLock = powerManager.newWakeLock(1, "VK_LOCK");
			Log.d("ffmpeg", "Acquire wake lock");
			wakeLock.acquire();
			System.out.println("URL VIDEO PATH==" + uriVideo.getPath() + "/");

			File file = FileUtils.getFile(_act, uriVideo);
			String filename = file.getName();
			if (filename.indexOf(".") >= 0) {
				// The name is cut at its first dot: "clip.v1.mp4" becomes "clip", which then forms
				// the output name.
				filename = filename.substring(0, filename.indexOf("."));
			}

			MediaMetadataRetriever m = new MediaMetadataRetriever();
			m.setDataSource(file.getAbsolutePath());
			// The bitrate and the first frame's size are only printed; the conversion doesn't
			// depend on them.
			String bitrate = m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
			System.out.println("BitRate" + bitrate);

			try {
				m.setDataSource(file.getAbsolutePath());
				Bitmap bmp = m.getFrameAtTime();
				int videoHeight = bmp.getHeight();
				int videoWidth = bmp.getWidth();
				System.out.println("videoHeight =" + videoHeight);
				System.out.println("videoWidth  =" + videoWidth);
			} catch (Exception e) {

				System.out.println("Exception");

			}
			GenericUtils.release(m);

			vkLogPath = workFolder + "vk.log";
			// Both branches give the same path, e.g. external storage +
			// "/EasyVideoConvert/RemoveSound/clip57.mp4" when randInt returns 57; a repeated
			// number reuses an old name, and -y overwrites it.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {

				File folder = new File(Environment.getExternalStorageDirectory() + "/EasyVideoConvert/RemoveSound");

				folder_path = folder.getAbsolutePath();

				if (!folder.exists()) {


					folder.mkdirs();
				}


				folder_path = folder_path + "/" + filename + GenericUtils.randInt(1, 200) + ".mp4";
			} else {

				File folder = new File(Environment.getExternalStorageDirectory() + "/EasyVideoConvert/RemoveSound");

				folder_path = folder.getAbsolutePath();

				// The folder goes through FileUtils as a Uri and back before mkdirs; folder_path
				// was already taken from the first File, so the string is unchanged.
				Uri u = FileUtils.getUri(folder);

				folder = FileUtils.getFile(_act, u);

				if (!folder.exists()) {


					folder.mkdirs();
				}


				folder_path = folder_path + "/" + filename + GenericUtils.randInt(1, 200) + ".mp4";
			}

			// -an drops every audio stream, and -vcodec copy copies the video stream as it is,
			// without re-encoding, so the run is quick; -y lets ffmpeg overwrite an existing
			// output file.
			String[] complexCommandRemoveSound = {"ffmpeg",
					"-y",
					"-i",
					file.getAbsolutePath(),
					"-strict",
					"experimental",
					"-an",
					"-vcodec",
					"copy",
					folder_path};


			try {
				new Thread(new Runnable() {
					// Reads the same vkLogPath that ffmpeg writes to during vk.run.
					ProgressCalculator pc = new ProgressCalculator(vkLogPath);

					public void run () {
						Log.d("ffmpeg", "Progress update started");

						try {
							while (true) {
								// Polls the log every 300 ms until the calculator reports 100.
								Thread.sleep(300);

								int progress = pc.calcProgress();
								// 0 means nothing is known yet and is not shown, e.g. a log with
								// no time info yet keeps the bar at 0.
								if (progress == 0 || progress >= 100) {
									// progress not known yet or already complete
								} else {
									progressBar.setProgress(progress);
								}

								if (progress == 100) {
									Log.i("ffmpeg", "==== progress is 100, exiting Progress update thread");
									// At 100 the calculator is reset and the dialog closed; the
									// log stays for onPostExecute.
									pc.initCalcParamsForNextInter();
									progressBar.dismiss();

									break;
								}
							}
						} catch (Exception e) {
							// Any exception, such as an interrupted sleep, ends the polling thread
							// without touching the dialog.
							Log.e("threadmessage", e.getMessage());
						}
					}
				}).start();

				try {
					// Blocks until ffmpeg exits or is stopped by fExit, so onPostExecute only runs
					// after the process has ended.
					vk.run(complexCommandRemoveSound, workFolder, _act);
				} catch (Throwable e) {
					Log.e("ffmpeg", "vk run exeption.", e);
				} finally {
					// The wake lock is released in finally, so it is freed even when vk.run
					// throws.
					if (wakeLock.isHeld())
						wakeLock.release();
					else {
						Log.i("ffmpeg", "Wake lock is already released, doing nothing");
					}
				}
				Log.i("ffmpeg", "doInBackground finished");
			} catch (Exception e) {

				System.out.println("Exception is =" + e.getLocalizedMessage());
			}

			// The result is constant; onPostExecute takes the outcome from the log, not from this
			// value.
			return 0;
		}

		@Override
		protected void onProgressUpdate (Integer... progress) {


		}

		@Override
		protected void onCancelled () {
			Log.i("ffmpeg", "onCancelled");
			super.onCancelled();
		}

		@Override
		protected void onPostExecute (Integer result) {
			Log.i("ffmpeg", "onPostExecute");
			super.onPostExecute(result);

			final String status = GeneralUtils.getReturnCodeFromLog(workFolder + "/vk.log");
			System.out.println("Status is:" + status);
			// onPostExecute already runs on the UI thread, so runOnUiThread runs this Runnable at
			// once.
			runOnUiThread(new Runnable() {
				public void run () {

					// On a failed or stopped run the partial output file is deleted before the
					// toast, so no broken file stays in the folder.
					if (status.equals("Transcoding Status: Failed")) {

						try {

							File f = new File(folder_path);
							if (f.exists()) {

								f.delete();
							}
						} catch (Exception e) {
						}
						Toast.makeText(_act, "Cannot change the selected video file !!!", Toast.LENGTH_LONG).show();


					} else if (status.equals("Transcoding Status: Stopped")) {
						try {

							File f = new File(folder_path);
							if (f.exists()) {

								f.delete();
							}
						} catch (Exception e) {
						}
						Toast.makeText(_act, "Process stopped !!!", Toast.LENGTH_LONG).show();

					} else if (status.equals("Transcoding Status: Finished OK")) {
						// Only on success is the new file passed to GenericUtils.scanFile, which
						// gets a list holding just this one path.
						ArrayList<String> arrayList = new ArrayList<>();
						arrayList.add(folder_path);
						GenericUtils.scanFile(_act, arrayList);
						Toast.makeText(_act, "File Created !!! Check the EasyVideoConvert folder !!!", Toast.LENGTH_LONG).show();

					} else {
						Toast.makeText(_act, "Something went wrong !!!", Toast.LENGTH_LONG).show();
					}

				}
			});


		}
	}

	/**
	 * Created while the activity is built on the main thread, so handleMessage runs on the UI
	 * thread and can dismiss the dialog.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage (final Message msg) {
			Log.i("ffmpeg", "Handler got message");
			// A null progressBar means no task has shown a dialog yet, so there is nothing to
			// stop.
			if (progressBar != null) {
				progressBar.dismiss();
				if (msg.what == STOP_TRANSCODING_MSG) {
					Log.i("ffmpeg", "Got cancel message, calling fexit");
					// fExit ends the native ffmpeg run; vk.run in doInBackground then returns, and
					// onPostExecute reads the Stopped status from the log.
					vk.fExit(RemoveAudio.this);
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
}
