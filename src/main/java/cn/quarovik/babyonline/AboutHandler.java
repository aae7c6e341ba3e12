/*
 * Handles message 101 for the about screen. If the message's arg1 count is 10 or more, debug mode
 * is enabled; the click counter is reset to 0 in either case.
 */
package cn.quarovik.babyonline;

import android.os.Handler;
import android.os.Message;

class AboutHandler extends Handler {
    final BabyOnlineAbout activity;

    AboutHandler(BabyOnlineAbout activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (activity.isFinishing())
            return;
        switch (msg.what) {
            case 101:
                if (msg.arg1 >= 10) {
                    activity.enableDebugMode();
                }
                activity.debugClickCount = 0;
                break;
        }
    }
}
