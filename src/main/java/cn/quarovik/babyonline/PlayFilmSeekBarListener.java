/*
 * Seeks the film when the user releases the seek bar; moving the thumb alone does nothing.
 */
package cn.quarovik.babyonline;

import android.widget.SeekBar;

import cn.quarovik.babyonline.util.LogUtil;

class PlayFilmSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final PlayFilmActivity activity;

    PlayFilmSeekBarListener(PlayFilmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        LogUtil.info("progressSeekBar onStopTrackingTouch");
        if (activity.videoView == null) {
            return;
        }
        // A video that is paused or has not started yet is not moved.
        if (!activity.videoView.isPlaying()) {
            return;
        }
        int last = seekBar.getProgress();
        // Progress is in seconds, so progress 65 seeks to 65000 ms.
        activity.videoView.seekTo(last * 1000);
    }
}
