/*
 * When the save this callback is attached to completes, logs any error message. It then saves the
 * current installation again in the background, whether or not that save failed.
 */
package cn.quarovik.babyonline;

import cn.quarovik.babyonline.util.LogUtil;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.SaveCallback;

class MainTabSaveCallback extends SaveCallback {
	final MainTabActivity activity;

	MainTabSaveCallback(MainTabActivity activity) {
		this.activity = activity;
	}

	@Override
	public void done(AVException exception) {
		if (exception != null) {
			LogUtil.info("avos avException:" + exception.getMessage());
		}
		AVInstallation.getCurrentInstallation().saveInBackground();
	}
}
