/*
 * Shows a spinning wait image while the film player buffers, and hides it when buffering ends.
 */
package cn.quarovik.babyonline;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import tv.danmaku.ijk.media.player.IMediaPlayer;

class PlayFilmInfoListener implements IMediaPlayer.OnInfoListener {
    final PlayFilmActivity activity;

    PlayFilmInfoListener(PlayFilmActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
            if (activity.waitImage != null) {
                activity.waitImage.setVisibility(View.VISIBLE);
                // The load animation is loaded afresh each time buffering starts; clearAnimation
                // stops it before the image is hidden.
                Animation anime = AnimationUtils
                        .loadAnimation(activity, R.anim.load_animation);
                activity.waitImage.startAnimation(anime);
            }
        } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
            if (activity.waitImage != null) {
                activity.waitImage.clearAnimation();
                activity.waitImage.setVisibility(View.INVISIBLE);
            }
        }
        // Returning false reports the info as not handled, for every info code.
        return false;
    }
}
