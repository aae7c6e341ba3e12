/*
 * Shows a live camera stream in landscape, drawing on a SurfaceView through a VideoPlayer.
 * onCreate reads the camera name and playlist URL from the intent, builds the views and submits a
 * GetPlaylistUrlRunnable, giving it PlayLiveHandler. startPlay passes a stream URL to the player.
 * The player is released on system back, on the back bar, on error and in onDestroy. The first
 * error shows a dialog.
 */
package cn.quarovik.babyonline;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.quarovik.babyonline.network.GetPlaylistUrlRunnable;
import cn.quarovik.babyonline.util.LogUtil;
import cn.quarovik.babyonline.util.VideoPlayer;
import cn.quarovik.babyonline.util.ThreadManager;

public class PlayLiveActivity extends Activity implements MediaPlayer.OnErrorListener,
		View.OnClickListener {

	private String playlistsUrl, cameraName;

	private RelativeLayout topLayout;
	private RelativeLayout bottomLayout;
	private RelativeLayout backLayout;

	private SurfaceView surfaceView;
	/**
	 * Created in initViews with this activity and the surface view; startPlay needs it to exist.
	 */
	private VideoPlayer player;

	private TextView nameText;
	private ImageView waitImage;
	private ImageView recordImage;
	private ImageView screenshotImage;

	BabyOnlineApp app;
	private View.OnTouchListener touchListener;
	private TranslateAnimation topInAnim, bottomInAnim;
	private TranslateAnimation topOutAnim, bottomOutAnim;

	/**
	 * Set by the first dialog; later calls to showErrorDialog show nothing.
	 */
	private boolean errorShown = false;
	Handler handler = new PlayLiveHandler(this);

	@SuppressLint("CutPasteId")
	private void initViews() {
		app = (BabyOnlineApp) getApplication();
		nameText = (TextView) findViewById(R.id.deviceName);
		nameText.setText(cameraName);
		topLayout = (RelativeLayout) findViewById(R.id.topll);
		bottomLayout = (RelativeLayout) findViewById(R.id.bottomll);
		recordImage = (ImageView) findViewById(R.id.record_img);
		screenshotImage = (ImageView) findViewById(R.id.screenshot_img);
		backLayout = (RelativeLayout) findViewById(R.id.backrl);
		waitImage = (ImageView) findViewById(R.id.img_wait);
		surfaceView = (SurfaceView) findViewById(R.id.videoView);

		recordImage.setOnClickListener(this);
		screenshotImage.setOnClickListener(this);
		backLayout.setOnClickListener(this);

		// The player is built after the surface view is found, because it is constructed with that
		// view.
		player = new VideoPlayer(this, surfaceView);

	}

	/**
	 * Must not be called before onCreate has run initViews, or player is still null.
	 */
	final void startPlay(String url) {
		player.play(url);
	}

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

	/**
	 * The caller supplies the message; only the first call shows a dialog, and its OK is handled
	 * by PlayLiveDialogClickListener.
	 */
	final void showErrorDialog(String error) {
		if (!errorShown) {
			errorShown = true;
			new AlertDialog.Builder(this).setTitle("提示").setMessage(error)
					.setPositiveButton("确定", new PlayLiveDialogClickListener(this))
					.show();
		}
	}

	private void requestLiveStream() {
		LogUtil.info("call......");
		// Resolving the playlist runs as a submitted task; playback begins only when startPlay is
		// called with a URL.
		GetPlaylistUrlRunnable task = new GetPlaylistUrlRunnable(handler,
				app.getAuthToken(), playlistsUrl);
		ThreadManager.getInstance().submitSingle(task);
	}

	/**
	 * Called from several exit paths and player is never cleared, so release can run more than
	 * once on the same player, for example from onError and then onDestroy.
	 */
	private void releasePlayer() {
		if (player != null) {
			player.release();
		}
	}

	@Override
	public void onBackPressed() {
		// Releases the player before the default back handling finishes the activity.
		releasePlayer();
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.backrl:
			releasePlayer();
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which is called below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Orientation is fixed to landscape; this activity has no orientation handling of its own.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		initAnimations();
		setContentView(R.layout.live_play_);

		Intent i = getIntent();
		cameraName = i.getStringExtra("cameraName");
		playlistsUrl = i.getStringExtra("playlists_url");

		initViews();
		Log.i("applog", "playlistsUrl == " + playlistsUrl);

		surfaceView.setOnTouchListener(touchListener);
		requestLiveStream();
	}

	@Override
	protected void onDestroy() {
		releasePlayer();
		Log.i("applog", "LiveMonitor ondestroy.........");
		super.onDestroy();
	}

	/**
	 * The dialog is shown before the player is released. Returning true marks the error as handled
	 * by this listener.
	 */
	@Override
	public boolean onError(MediaPlayer player, int what, int extra) {
		LogUtil.info("what" + what);
		LogUtil.info("extra" + extra);
		showErrorDialog("该视频无法播放！");
		releasePlayer();
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
