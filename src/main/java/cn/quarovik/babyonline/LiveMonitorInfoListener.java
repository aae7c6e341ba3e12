/*
 * Shows a rotating spinner on loadingImage while the player buffers and hides it when buffering
 * ends. Both steps are skipped when the image is null.
 */
package cn.quarovik.babyonline;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import tv.danmaku.ijk.media.player.IMediaPlayer;

class LiveMonitorInfoListener implements IMediaPlayer.OnInfoListener {
	final LiveMonitor monitor;

	LiveMonitorInfoListener(LiveMonitor monitor) {
		this.monitor = monitor;
	}

	@Override
	public boolean onInfo(IMediaPlayer mp, int what, int extra) {
		if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
			if (monitor.loadingImage != null) {
				monitor.loadingImage.setVisibility(View.VISIBLE);
				// The animation is loaded again on each buffering start.
				Animation rotaAnimation = AnimationUtils.loadAnimation(monitor,
						R.anim.load_animation);
				monitor.loadingImage.startAnimation(rotaAnimation);
			}
		} else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
			if (monitor.loadingImage != null) {
				monitor.loadingImage.clearAnimation();
				monitor.loadingImage.setVisibility(View.INVISIBLE);
			}
		}
		// Returning false reports the info event as not handled by this listener.
		return false;
	}
}
