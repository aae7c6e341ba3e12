/*
 * Plays a live camera stream full screen, with slide-in top and bottom control bars. onCreate
 * reads the camera name and playlist URL from the intent, builds the animations and views,
 * registers the prepared, info and error listeners, then submits a GetPlaylistUrlRunnable with the
 * app's auth token. It also posts handler message 100 after five seconds. Several package-private
 * members, such as playVideo, setControlsVisible, showErrorDialog, loadingImage and playbackTask,
 * are not used by this class's own flow and are left to the handler and listener objects that
 * receive this activity. stopPlayback runs on back, the back bar, player errors and onStop.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.quarovik.babyonline.network.GetLiveM3U8UrlRunnable;
import cn.quarovik.babyonline.network.GetPlaylistUrlRunnable;
import cn.quarovik.babyonline.ui.FullScreenVideoView;
import cn.quarovik.babyonline.util.AppUtils;
import cn.quarovik.babyonline.util.LogUtil;
import cn.quarovik.babyonline.util.ThreadManager;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class LiveMonitor extends Activity implements View.OnClickListener, IMediaPlayer.OnErrorListener {
	
	private RelativeLayout topLayout;
	
	private RelativeLayout bottomLayout;
	
	/**
	 * 视频资源URL
	 */
	private String videoUrl;
	
	private ImageView screenshotImage;
	
	private ImageView recordImage;
	
	private RelativeLayout backLayout;
	
	private TextView refreshText;
	
	/** Whether the error dialog has already been shown. */
	private boolean errorDialogShown = false;
	
	/** Selects whether a touch schedules message 101 (true) or 100 (false). */
	boolean controlsHidden = false;
	
	/**
	 * Built once in initAnimations and reused for every show and hide in setControlsVisible.
	 */
	private TranslateAnimation topSlideIn, bottomSlideIn, topSlideOut, bottomSlideOut;
	
	/**
	 * View that shows "Loading" image when waiting for the playlist URL, and 
	 * when the video stream is loading.
	 */
	ImageView loadingImage;
	
	/** The camera name for the video. */
	private String cameraName;
	
	/**
	 * Video player.
	 */
	FullScreenVideoView videoView;
	
	 /** The handler instance for the main loop. */
    Handler handler = new LiveMonitorHandler(this);
    
    /** The download URL for the video playlist. */
    private String cameraPlaylistUrl;
    
    /** TextView for displaying the camera name on the control bar. */
    private TextView deviceNameText;
    
    /**
     * Never assigned in this class, so stopPlayback cancels it only after other code has set it.
     */
    GetLiveM3U8UrlRunnable playbackTask;
    
    BabyOnlineApp app;
    
    // 屏幕分辨率
    private int screenWidth = 0;
    /**
     * Measured once in onCreate and handed to videoView in initViews, so a later rotation does not
     * update these two values.
     */
    private int screenHeight = 0;
    
	@Override
	public void onBackPressed() {
		// Stops the stream and any poll before the default back handling finishes the activity.
		stopPlayback();
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View v) {
		// Screenshot and record only show a toast, and refresh re-requests the playlist.
		switch (v.getId()) {
			case R.id.screenshot_img:
				AppUtils.showToast(this, "该功能未开放,敬请期待！");
				break;
			case R.id.record_img:
				AppUtils.showToast(this, "该功能未开放,敬请期待！");
				break;
			case R.id.backrl:
				// Stopped before finish so the stream and the poll end at once rather than waiting
				// for onStop.
				stopPlayback();
				finish();
				break;
			case R.id.refresh_tv:
				reloadPlaylist();
				break;
		}
	}
	
	 @Override
	 public void onConfigurationChanged(Configuration newConfig) {
		// Landscape enters full screen and puts videoView in landscape mode, portrait reverses
		// both, and any other orientation value changes nothing.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setFullScreen(true);
			videoView.setLandscape(true);
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			setFullScreen(false);
			videoView.setLandscape(false);
		}
		super.onConfigurationChanged(newConfig);
		LogUtil.info("LiveMonitor onConfigurationChanged.");
    }
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		initAnimations();
		setContentView(R.layout.live_play);
		LogUtil.info("LiveMonitor icicle == " + icicle);
		Intent intent = getIntent();
		cameraName = intent.getStringExtra("cameraName");
		cameraPlaylistUrl = intent.getStringExtra("playlists_url");
		// Must run before initViews, which passes screenWidth and screenHeight to videoView;
		// otherwise the view would get 0 by 0.
		initScreenSize();
		initViews();
		LogUtil.info("playlistsUrl == " + cameraPlaylistUrl);
		LogUtil.info("LiveMonitor onCreate........."+ icicle);
		// The prepared and info listeners are attached before fetchPlaylist so they are in place
		// before any URL can reach videoView.
		videoView.setOnPreparedListener(new LiveMonitorPreparedListener(this));
		videoView.setOnInfoListener(new LiveMonitorInfoListener(this));
		fetchPlaylist();
		// A tap cancels this pending message, because onTouchEvent removes 100 and 101 before
		// scheduling its own.
		handler.sendEmptyMessageDelayed(100, 5000);
	}
	
	@Override
	protected void onDestroy() {
		// Only drops the reference, and playback was already stopped in onStop; stopPlayback and
		// playVideo check for null because of this.
		if (videoView != null) {
			videoView = null;
		}
		LogUtil.info("LiveMonitor ondestroy.........");
		super.onDestroy();
	}
	
	@Override
	public boolean onError(IMediaPlayer mp, int what, int extra) {
		// errorDialogShown limits the dialog to once per activity, and returning true tells the
		// player the error has been handled.
		showErrorDialog("视频播放错误，刷新重试！");
		stopPlayback();
		return true;
	}

	@Override
	public void onPause() {
		LogUtil.info("LiveMonitor onPause.........");
		// Pause only; onResume does not restart the video, and onStop then stops it fully.
		if (videoView != null) {
			videoView.pause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		LogUtil.info("LiveMonitor onResume.........");
		super.onResume();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	
	@Override
	protected void onStop() {
		stopPlayback();
		super.onStop();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_DOWN counts, so each new tap restarts the 200 ms delay and taps closer
		// together than 200 ms produce one message.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Drop pending 100 and 101 messages and schedule one of them after 200ms.
			handler.removeMessages(100);
			handler.removeMessages(101);
			if (controlsHidden) {
				handler.sendEmptyMessageDelayed(101, 200);
			} else {
				handler.sendEmptyMessageDelayed(100, 200);
			}
		}
		return super.onTouchEvent(event);
	}
	
	private void initScreenSize() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}
	
	/**
	 * Sets visibility of top and bottom status bars with animation.
	 */
	void setControlsVisible(int visible) {
		// Any value other than VISIBLE, including INVISIBLE, hides both bars with GONE.
		if (visible == View.VISIBLE) {
			topLayout.startAnimation(topSlideIn);
			bottomLayout.startAnimation(bottomSlideIn);
			topLayout.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.VISIBLE);
		} else {
			topLayout.startAnimation(topSlideOut);
			bottomLayout.startAnimation(bottomSlideOut);
			topLayout.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Starts video streaming with the designated video URI.
	 * 
	 * @param url The URL of the video resource.
	 */
	void playVideo(String url) {
		videoUrl = url;
		// If videoView is already null after onDestroy, the URL is stored and parsed but nothing
		// plays.
		Uri uri = Uri.parse(url);
		LogUtil.info("startPlay mVideoView" + url);
		if (videoView != null) {
			videoView.setVideoURI(uri);
		}
	}
	
	/**
	 * 设置是否是横屏状态下全屏
	 * @param fullScreen 全屏标志
	 */
	private void setFullScreen(boolean fullScreen) {
		if (fullScreen) {
			// 设置全屏
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			// 取消全屏
			WindowManager.LayoutParams attrs = getWindow().getAttributes();
			// The flag is cleared both by editing the attributes and by clearFlags.
			attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setAttributes(attrs);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}
	
	/**
	 * Initialize layout views.
	 */
	@SuppressLint("CutPasteId") 
	private void initViews () {
		app = (BabyOnlineApp)getApplication();
		deviceNameText = (TextView) findViewById(R.id.deviceName);
		deviceNameText.setText(cameraName);
		topLayout = (RelativeLayout) findViewById(R.id.topll);
		bottomLayout = (RelativeLayout) findViewById(R.id.bottomll);
		refreshText = (TextView) findViewById(R.id.refresh_tv);
		recordImage = (ImageView) findViewById(R.id.record_img);
		screenshotImage = (ImageView) findViewById(R.id.screenshot_img);
		backLayout = (RelativeLayout) findViewById(R.id.backrl);
		loadingImage = (ImageView) findViewById(R.id.progressbar_wait);
		videoView = (FullScreenVideoView) findViewById(R.id.videoView);
		videoView.setScreenSize(screenWidth, screenHeight);
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.load_animation);
		// The loading animation starts as soon as the views exist, before any playlist request is
		// made.
		loadingImage.startAnimation(anim);
		recordImage.setOnClickListener(this);
		screenshotImage.setOnClickListener(this);
		backLayout.setOnClickListener(this);
		refreshText.setOnClickListener(this);
		videoView.setOnErrorListener(this);
	}
	
	/**
	 * Creates the slide animations for the top and bottom bars.
	 */
	private void initAnimations() {
		// Top slides down from negative, and slides back up.
		topSlideIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0.0f);
		// Each slide takes 300 ms; with RELATIVE_TO_SELF, -1 is one full bar height, so an 80 px
		// top bar starts at -80 px and ends at 0, and the bottom bar starts at +80 px.
		topSlideIn.setDuration(300);
		bottomSlideIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0.0f);
		bottomSlideIn.setDuration(300);
		topSlideOut = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1);
		topSlideOut.setDuration(300);
		bottomSlideOut = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1);
		bottomSlideOut.setDuration(300);
	}
	
	/**
	 * Fetches the video playlist and streams the video.
	 */
	private void fetchPlaylist() {
		LogUtil.info("call......");
		// The only path for the result back to this activity is the handler passed to the
		// runnable.
		ThreadManager.getInstance().submitSingle(
				new GetPlaylistUrlRunnable(handler, app.getAuthToken(),
						cameraPlaylistUrl));
	}
	
	/**
	 * Handles reload request.
	 */
	private void reloadPlaylist() {
		// Stops the current stream and shows the loading animation again before resubmitting the
		// same playlist request.
		videoView.stopPlayback();
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.load_animation);
		loadingImage.startAnimation(anim);
		loadingImage.setVisibility(View.VISIBLE);
		ThreadManager.getInstance().submitSingle(
				new GetPlaylistUrlRunnable(handler, app.getAuthToken(), cameraPlaylistUrl));
	}
	
	final void showErrorDialog (String err) {
		if (!errorDialogShown) {
			errorDialogShown = true;
			new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage(err)
				.setPositiveButton("确定", new LiveMonitorExitListener(this))
				.setOnKeyListener(new LiveMonitorKeyListener(this))
				.show();
		} 
	}
	
	/**
	 * Stops the video stream playback.
	 */
	private void stopPlayback() {
		// The null check covers calls that arrive after onDestroy has cleared videoView.
		if(videoView!=null){
			videoView.stopPlayback();
		}
		// playbackTask stays null until LiveMonitorHandler starts the poll on 3001.
		if (playbackTask != null) {
			playbackTask.cancel();
		}
	}
}
