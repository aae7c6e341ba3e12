/*
 * When the film finishes playing, it stops the video through the activity and then closes the
 * player screen.
 */
package cn.quarovik.babyonline;

import tv.danmaku.ijk.media.player.IMediaPlayer;

class PlayFilmCompletionListener implements IMediaPlayer.OnCompletionListener {
    final PlayFilmActivity activity;

    PlayFilmCompletionListener(PlayFilmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        activity.stopVideo();
        activity.finish();
    }
}
