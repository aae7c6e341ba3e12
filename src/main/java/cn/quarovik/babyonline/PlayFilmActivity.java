/*
 * Plays a recorded video in a full-screen video view, with a top bar (title, back), a bottom bar
 * (play/pause, seek bar, times) and a loading spinner. onCreate reads the title and URL, builds
 * the views and player listeners, and queues code 100 on PlayFilmHandler after 10 seconds. Touches
 * reschedule 100 or 101 depending on controlsHidden, and setControlsVisible slides the bars in or
 * out. onPause saves the position and stops playback; onResume reloads the URL and seeks back. A
 * player error shows one dialog.
 */
package cn.quarovik.babyonline;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.quarovik.babyonline.util.AppUtils;
import cn.quarovik.babyonline.util.LogUtil;
import cn.quarovik.babyonline.ui.FullScreenVideoView;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class PlayFilmActivity extends Activity implements View.OnClickListener,
		IMediaPlayer.OnErrorListener {

	private String mediaUrl;
	private String title;
	/**
	 * Position as returned by getCurrentPosition, captured in onPause and applied in onResume. It
	 * starts at 0, so the first resume seeks to 0, and it is set to -1 once applied.
	 */
	private int savedPosition;
	/**
	 * Total length from the video view. The seek bar max is this divided by 1000, so 95,500 gives
	 * 95.
	 */
	private int duration;

	private RelativeLayout topLayout;
	private RelativeLayout bottomLayout;
	private RelativeLayout backLayout;

	FullScreenVideoView videoView;
	private TextView nameText;
	private ImageView startImage;
	private TextView totalTimeText;
	TextView currentTimeText;
	SeekBar seekBar;
	ImageView waitImage;

	private BabyOnlineApp app;
	private TranslateAnimation topInAnim, bottomInAnim;
	private TranslateAnimation topOutAnim, bottomOutAnim;

	/**
	 * Set by the first error, so repeated player errors open only one dialog; nothing here resets
	 * it.
	 */
	private boolean errorShown = false;
	/**
	 * Tracks the play/pause toggle of start_img and flips only while videoReady is true.
	 */
	private boolean paused = false;
	/**
	 * start_img toggles playback only once this is true; until then a tap shows a wait toast.
	 */
	boolean videoReady = false;
	/**
	 * Read by onTouchEvent to choose the code it schedules: 101 when true, 100 when false.
	 */
	boolean controlsHidden = false;
	private int screenWidth = 0;
	private int screenHeight = 0;
	/**
	 * Created with the activity, so it uses the creating thread's looper. It carries the controls
	 * timeout (codes 100 and 101) and code 102 from updateDuration.
	 */
	Handler handler = new PlayFilmHandler(this);

	/**
	 * Must run before initViews, which passes these sizes to the video view.
	 */
	private void readScreenSize() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

	}

	/**
	 * Any value other than View.VISIBLE hides both bars with GONE, so INVISIBLE and GONE behave
	 * the same here. Each bar's animation starts before its visibility changes.
	 */
	void setControlsVisible(int visible) {

		if (visible == View.VISIBLE) {

			topLayout.startAnimation(topInAnim);
			bottomLayout.startAnimation(bottomInAnim);

			topLayout.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.VISIBLE);

		} else {
			topLayout.startAnimation(topOutAnim);
			bottomLayout.startAnimation(bottomOutAnim);

			topLayout.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.GONE);
		}
	}

	private void setVideoPath(String path) {
		Uri videoUri = Uri.parse(path);
		videoView.setVideoURI(videoUri);
	}

	/**
	 * Leaving full screen removes the flag from the window attributes and also clears it through
	 * clearFlags.
	 */
	private void setFullScreen(boolean fullScreen) {
		if (fullScreen) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			WindowManager.LayoutParams attr = getWindow().getAttributes();
			attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setAttributes(attr);
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	@SuppressLint("CutPasteId")
	private void initViews() {
		app = (BabyOnlineApp) getApplication();
		nameText = (TextView) findViewById(R.id.deviceName);
		nameText.setText(title);
		topLayout = (RelativeLayout) findViewById(R.id.topll);
		bottomLayout = (RelativeLayout) findViewById(R.id.bottomll);
		backLayout = (RelativeLayout) findViewById(R.id.backrl);
		waitImage = (ImageView) findViewById(R.id.progressbar_wait);
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		startImage = (ImageView) findViewById(R.id.start_img);
		currentTimeText = (TextView) findViewById(R.id.current__time_tv);
		totalTimeText = (TextView) findViewById(R.id.totle__time_tv);

		videoView = (FullScreenVideoView) findViewById(R.id.videoView);
		// Uses the sizes from readScreenSize; both stay 0 if that method has not run first.
		videoView.setScreenSize(screenWidth, screenHeight);

		backLayout.setOnClickListener(this);
		startImage.setOnClickListener(this);

		// Errors come back to this activity, while completion, prepared and info events go to
		// separate listener classes that each hold this activity.
		videoView.setOnErrorListener(this);
		videoView
				.setOnCompletionListener(new PlayFilmCompletionListener(this));
		videoView.setOnPreparedListener(new PlayFilmPreparedListener(this));
		videoView.setOnInfoListener(new PlayFilmInfoListener(this));

		seekBar.setOnSeekBarChangeListener(new PlayFilmSeekBarListener(this));
	}

	/**
	 * true stops the load animation and hides the spinner; false starts the animation and shows
	 * the spinner. Nothing happens before initViews has found the view.
	 */
	final void setLoaded(boolean loaded) {
		if (waitImage != null) {
			if (loaded) {
				waitImage.clearAnimation();
				waitImage.setVisibility(View.INVISIBLE);
			} else {
				waitImage.startAnimation(AnimationUtils.loadAnimation(this,
						R.anim.load_animation));
				waitImage.setVisibility(View.VISIBLE);
			}
		}
	}

	final void updateDuration() {
		if (videoView != null) {
			duration = videoView.getDuration();
			String dstr = AppUtils.formatDuration(duration);
			totalTimeText.setText(dstr);

			// The seek bar counts whole seconds: a duration of 95,500 gives a max of 95, and the
			// remainder is dropped.
			seekBar.setMax(duration / 1000);
			// Code 102 is queued only after the total time text and the seek bar max are set.
			handler.sendEmptyMessage(102);
		}
	}

	/**
	 * Each animation moves a bar by its own height over 300 ms. The top bar goes from -1 to 0 on
	 * the way in and from 0 to -1 on the way out; the bottom bar goes from 1 to 0 and from 0 to 1.
	 */
	private void initAnimations() {
		this.topInAnim = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		this.topInAnim.setDuration(300);

		this.bottomInAnim = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f);

		this.bottomInAnim.setDuration(300);

		this.topOutAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,
				0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, -1.0f);
		this.topOutAnim.setDuration(300);

		this.bottomOutAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,
				0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 1.0f);
		this.bottomOutAnim.setDuration(300);
	}

	private void loadVideo() {
		LogUtil.info("call......");
		setVideoPath(mediaUrl);
	}

	private void showErrorDialog() {

		if (!errorShown) {
			errorShown = true;
			// Both the OK button and key presses on the dialog are handled by listener classes
			// that hold this activity.
			new AlertDialog.Builder(this).setTitle("提示")
					.setMessage("该视频无法播放！")
					.setPositiveButton("确定", new PlayFilmDialogClickListener(this))
					.setOnKeyListener(new PlayFilmDialogKeyListener(this)).show();
		}
	}

	/**
	 * The null check covers calls made after onDestroy has cleared videoView.
	 */
	final void stopVideo() {
		if (videoView != null) {
			videoView.stopPlayback();
		}
	}

	@Override
	public void onBackPressed() {
		// Playback stops before the default back handling finishes the activity.
		stopVideo();
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backrl:
			stopVideo();
			finish();
			break;
		case R.id.start_img:
			// Before videoReady is set, a tap only shows a toast and leaves paused unchanged.
			if (videoReady) {
				if (paused) {
					videoView.start();
					paused = false;
				} else {
					videoView.pause();
					paused = true;
				}
			} else {
				AppUtils.showToast(this, "视频还未加载好，请等待...");
			}
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Reads the orientation from the current resources, not from newConfig. Landscape turns on
		// full screen and tells the video view; portrait reverses both; any other value changes
		// nothing.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setFullScreen(true);
			videoView.setLandscape(true);
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			setFullScreen(false);
			videoView.setLandscape(false);
		}

		super.onConfigurationChanged(newConfig);
		LogUtil.info("PlayFilmActivity onConfigurationChanged.");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, which is called below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// The animations are built before anything can call setControlsVisible.
		initAnimations();
		setContentView(R.layout.film_play);

		Intent i = getIntent();
		// The title feeds the name label set in initViews. mediaUrl must not be null, because the
		// replace call below dereferences it.
		title = i.getStringExtra("title");
		mediaUrl = i.getStringExtra("playlists_url");

		// The screen size is read before initViews so the video view gets real dimensions, not
		// zeros.
		readScreenSize();
		initViews();
		LogUtil.info("mediaUrl == " + mediaUrl);
		// play the file from the media host instead of the API host, still over https
		mediaUrl = mediaUrl.replace("https://api.example/",
				"https://media.example:8000/");
		// Schedules code 100 once after 10 seconds; a touch cancels it and queues 100 or 101 after
		// 200 ms instead.
		handler.sendEmptyMessageDelayed(100, 10000);
	}

	@Override
	protected void onDestroy() {
		if (videoView != null) {
			// Clearing the reference makes helpers that check for null, such as stopVideo, skip
			// the view from here on.
			videoView = null;
		}
		Log.i("applog", "LiveMonitor ondestroy.........");
		super.onDestroy();
	}

	@Override
	public boolean onError(IMediaPlayer player, int what, int extra) {
		LogUtil.info("what" + what);
		LogUtil.info("extra" + extra);
		showErrorDialog();
		// Returning true marks the error as handled by this listener.
		return true;
	}

	@Override
	public void onPause() {
		// Saved for onResume, which loads the URL again from the start and then seeks to this
		// position.
		savedPosition = videoView.getCurrentPosition();
		videoView.stopPlayback();
		super.onPause();
		LogUtil.info("playfilmactivity onPause!");
	}

	@Override
	public void onResume() {
		// onPause stopped playback, so each resume loads the video again.
		setLoaded(false);
		loadVideo();
		// For example, a pause at 42,000 stores 42,000; this resume seeks there and then stores
		// -1, so a seek happens only while a saved value is 0 or more.
		if (videoView != null && savedPosition >= 0) {
			videoView.seekTo(savedPosition);
			savedPosition = -1;
		}
		super.onResume();
		LogUtil.info("playfilmactivity onResume!");
	}

	@Override
	protected void onStart() {
		super.onStart();
		LogUtil.info("playfilmactivity onstart!");
	}

	@Override
	protected void onStop() {
		super.onStop();
		LogUtil.info("playfilmactivity onStop!");
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Both pending codes are removed first, so at most one of them is pending after each
			// touch.
			handler.removeMessages(100);
			handler.removeMessages(101);
			if (controlsHidden) {
				// The 200 ms delay means that in a quick series of taps, each tap cancels the
				// previous one and only the last takes effect.
				handler.sendEmptyMessageDelayed(101, 200);
			} else {
				handler.sendEmptyMessageDelayed(100, 200);
			}
		}
		return super.onTouchEvent(event);
	}
}
