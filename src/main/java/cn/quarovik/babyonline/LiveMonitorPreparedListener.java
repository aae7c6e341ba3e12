/*
 * When the player has prepared the stream, copies the decoded video's width and height into the
 * video view and starts playback. The sizes therefore match the stream itself.
 */
package cn.quarovik.babyonline;

import cn.quarovik.babyonline.util.LogUtil;

import tv.danmaku.ijk.media.player.IMediaPlayer;

class LiveMonitorPreparedListener implements IMediaPlayer.OnPreparedListener {
	final LiveMonitor monitor;

	LiveMonitorPreparedListener(LiveMonitor monitor) {
		this.monitor = monitor;
	}

	@Override
	public void onPrepared(IMediaPlayer mp) {
		LogUtil.info("LiveMonitor videoView onPrepared.");
		monitor.videoView.setVideoWidth(mp.getVideoWidth());
		monitor.videoView.setVideoHeight(mp.getVideoHeight());
		monitor.videoView.start();
	}
}
