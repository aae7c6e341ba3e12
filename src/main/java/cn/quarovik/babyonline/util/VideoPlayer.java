/*
 * Each play call releases any earlier MediaPlayer and builds a new one bound to the SurfaceView's
 * holder. The new player is prepared asynchronously, and onPrepared starts playback as soon as
 * preparation ends. Errors the player reports and an IOException from setting the source both
 * reach the one error listener.
 */
package cn.quarovik.babyonline.util;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Plays a stream with android.media.MediaPlayer on a SurfaceView. Errors go to the given listener.
 */
public class VideoPlayer implements MediaPlayer.OnPreparedListener {
	private final MediaPlayer.OnErrorListener errorListener;
	private final SurfaceView surfaceView;
	private MediaPlayer mediaPlayer;

	public VideoPlayer(MediaPlayer.OnErrorListener errorListener, SurfaceView surfaceView) {
		this.errorListener = errorListener;
		this.surfaceView = surfaceView;
	}

	public void play(String url) {
		// Releasing first means this object holds at most one player at a time.
		release();
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnErrorListener(errorListener);
		mediaPlayer.setOnPreparedListener(this);
		try {
			mediaPlayer.setDataSource(url);
			mediaPlayer.setDisplay(surfaceView.getHolder());
			mediaPlayer.prepareAsync();
		} catch (IOException e) {
			errorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
	}

	public void release() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			// Clearing the field makes a second release, or a release before any play, do nothing.
			mediaPlayer = null;
		}
	}
}
