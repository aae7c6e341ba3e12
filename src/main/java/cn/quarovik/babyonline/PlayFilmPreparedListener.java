/*
 * Once the player is prepared, this marks the video ready and passes the decoded width and height
 * to the video view. It then refreshes the duration, starts playback and marks the screen loaded.
 */
package cn.quarovik.babyonline;

import cn.quarovik.babyonline.util.LogUtil;

import tv.danmaku.ijk.media.player.IMediaPlayer;

class PlayFilmPreparedListener implements IMediaPlayer.OnPreparedListener {
    final PlayFilmActivity activity;

    PlayFilmPreparedListener(PlayFilmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        LogUtil.info("PlayFilmActivity onprepared. VideoWidth: " + mp.getVideoWidth());
        activity.videoReady = true;
        activity.videoView.setVideoWidth(mp.getVideoWidth());
        activity.videoView.setVideoHeight(mp.getVideoHeight());
        activity.updateDuration();
        activity.videoView.start();
        activity.setLoaded(true);
    }
}
