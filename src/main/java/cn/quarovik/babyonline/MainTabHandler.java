/*
 * Main-thread handler for the main tab activity. It stores received version info and shows the
 * update dialog when a newer version exists. Version and network failures show toasts, and an
 * unread count in arg1 updates the message badge. Unlike the other screen handlers shown, it has
 * no isFinishing check, so messages are still processed while the activity finishes.
 */
package cn.quarovik.babyonline;

import android.os.Handler;
import android.os.Message;

import cn.quarovik.babyonline.model.VersionInfo;
import cn.quarovik.babyonline.util.AppUpdater;
import cn.quarovik.babyonline.util.AppUtils;
import cn.quarovik.babyonline.util.LogUtil;

class MainTabHandler extends Handler {
	final MainTabActivity activity;

	MainTabHandler(MainTabActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1001:
			LogUtil.info("VERSION_INFO_SUCESS");
			VersionInfo versionInfo = (VersionInfo) msg.obj;
			activity.app.saveVersionInfo(versionInfo);

			boolean updateAvailable = AppUpdater.isNewerVersion(versionInfo,
					activity.app.getCurrentVersion());
			LogUtil.info("update status---" + updateAvailable);
			if (updateAvailable) {
				activity.showUpdateDialog();
			}
			break;

		case 1002:
			LogUtil.info("VERSION_INFO_FAILURE");
			AppUtils.showToast(activity, "获取版本信息失败！");
			break;
		case 2002:
			AppUtils.showToast(activity, "网络请求异常！");
			break;
		case 1018:
			// The count travels in arg1, and obj is not used for this code.
			LogUtil.info("MainTabActivity unread count:"+msg.arg1);
			activity.updateMessageBadge(msg.arg1);
			break;
		default:
			break;
		}
	}
}
