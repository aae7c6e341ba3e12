/*
 * Steps a live stream through two requests. Message 3001 carries a URL that is sent on with the
 * auth token through GetLiveM3U8UrlRunnable, and its 3004 reply carries the URL to play. Messages
 * 3002 and 3005 show error dialogs, and 1006 ends the screen.
 */
package cn.quarovik.babyonline;

import android.os.Handler;
import android.os.Message;

import cn.quarovik.babyonline.network.GetLiveM3U8UrlRunnable;
import cn.quarovik.babyonline.util.AppUtils;
import cn.quarovik.babyonline.util.ThreadManager;

class PlayLiveHandler extends Handler {
    final PlayLiveActivity activity;

    PlayLiveHandler(PlayLiveActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Replies that arrive after the screen has started finishing are dropped, so no playback
        // or dialog starts on a closing activity.
        if (activity.isFinishing())
            return;
        String m3u8Url;
        switch (msg.what) {
            case 3001:
                m3u8Url = (String) msg.obj;
                ThreadManager.getInstance().submitSingle(
                        new GetLiveM3U8UrlRunnable(activity.handler,
                                activity.app.getAuthToken(), m3u8Url));
                break;
            case 3002:
                activity.showErrorDialog("摄像头未开放");
                break;
            case 3004:
                m3u8Url = (String) msg.obj;
                activity.startPlay(m3u8Url);
                break;
            case 3005:
                activity.showErrorDialog("请求超时");
                break;
            case 1006:
                // 帐号异地登陆
                AppUtils.showToast(activity, "帐号已在其它手机登陆，请重新登陆");
                // Result code 1 is the re-login signal for the screen that started this one.
                activity.setResult(1);
                activity.finish();
                break;
        }
    }

}
