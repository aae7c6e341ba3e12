/*
 * Runs the film player's timed UI work on its handler: hiding the controls, showing them, and a
 * progress update once a second.
 */
package cn.quarovik.babyonline;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.quarovik.babyonline.util.AppUtils;
import cn.quarovik.babyonline.util.LogUtil;

class PlayFilmHandler extends Handler {
    final PlayFilmActivity activity;

    PlayFilmHandler(PlayFilmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 100: {
                activity.controlsHidden = true;
                LogUtil.info("LiveMonitor ontouchevent 消失");
                activity.setControlsVisible(View.GONE);
                break;
            }
            case 101: {
                activity.controlsHidden = false;
                LogUtil.info("LiveMonitor ontouchevent 出现");
                activity.setControlsVisible(View.VISIBLE);
                // Showing the controls schedules their own hiding five seconds later, through
                // message 100.
                activity.handler.sendEmptyMessageDelayed(100, 5 * 1000);
                break;
            }
            case 102: {
                if (activity.videoView != null) {
                    // The position is in milliseconds: 65000 ms gives seek-bar progress 65, a
                    // value in seconds that the seek listener multiplies back by 1000.
                    int pos = activity.videoView.getCurrentPosition();
                    String text = AppUtils.formatDuration(pos);
                    activity.currentTimeText.setText(text);
                    activity.seekBar.setProgress(pos / 1000);
                    // The update re-posts itself every second while videoView exists; once
                    // videoView is null, the chain stops.
                    activity.handler.sendEmptyMessageDelayed(102, 1000);
                }
                break;
            }
        }
    }
}
