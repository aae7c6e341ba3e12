/*
 * Dispatches main-thread messages for the live monitor screen. Codes 100 and 101 hide and show the
 * playback controls, and showing them also schedules a hide five seconds later. Code 3001 starts a
 * background task that reports to the activity's handler. Code 3004 hides the loading spinner and
 * plays the URL in obj. The remaining codes show an error dialog, or show a toast and finish the
 * screen.
 */
package cn.quarovik.babyonline;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.quarovik.babyonline.network.GetLiveM3U8UrlRunnable;
import cn.quarovik.babyonline.util.AppUtils;
import cn.quarovik.babyonline.util.LogUtil;
import cn.quarovik.babyonline.util.ThreadManager;

class LiveMonitorHandler extends Handler {
	final LiveMonitor monitor;

	LiveMonitorHandler(LiveMonitor monitor) {
		super();
		this.monitor = monitor;
	}

	@Override
	public void handleMessage(Message msg) {
		if (monitor.isFinishing()) {
			return;
		}

		switch (msg.what) {
		// controlsHidden is set true when the controls hide and false when they show.
		case 100:
			monitor.controlsHidden = true;
			LogUtil.info("LiveMonitor ontouchevent 消失");
			monitor.setControlsVisible(View.GONE);
			break;
		case 101:
			monitor.controlsHidden = false;
			LogUtil.info("LiveMonitor ontouchevent 出现");
			monitor.setControlsVisible(View.VISIBLE);
			// Pending hide messages are not removed here, so a hide queued by an earlier show can
			// fire before these five seconds pass.
			monitor.handler.sendEmptyMessageDelayed(
					100, 5000L);
			break;
		case 3001:
			// obj carries the playlist URL for the background lookup. The task is kept in
			// playbackTask and receives this activity's handler.
			String playlistUrl = (String) msg.obj;
			monitor.playbackTask = new GetLiveM3U8UrlRunnable(monitor.handler,
					monitor.app.getAuthToken(), playlistUrl);
			ThreadManager.getInstance().submitSingle(monitor.playbackTask);
			break;
		case 3003:
			monitor.showErrorDialog("摄像头已下线,正在维护中...");
			break;
		case 3002:
			monitor.showErrorDialog("摄像头未开放");
			break;
		case 3005:
			monitor.showErrorDialog("请求超时");
			break;
		case 3004:
			String url = (String) msg.obj;

			// loadingImage can be null here, so the spinner is only cleared when it exists.
			if (monitor.loadingImage != null) {
				monitor.loadingImage.clearAnimation();
				monitor.loadingImage.setVisibility(View.INVISIBLE);
			}

			monitor.playVideo(url);
			break;
		case 1003:
			AppUtils.showToast(monitor, "客户端需要升级！");
			monitor.finish();
			break;
		case 1006:
			AppUtils.showToast(monitor, "帐号已在其它手机登陆，请重新登陆");
			// Result code 1 is set before finishing, so the screen that launched this one receives
			// it.
			monitor.setResult(1);
			LogUtil.info("LiveMonitor login again.");
			monitor.finish();
			break;
		default:
			break;
		}

	}
}
