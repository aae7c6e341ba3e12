/*
 * Completion callback for saving the AVOSCloud installation. It logs any error, then starts
 * another background save of the current installation whether or not this one failed.
 */
package cn.quarovik.babyonline;

import cn.quarovik.babyonline.util.LogUtil;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.SaveCallback;

class InstallationSaveCallback extends SaveCallback {
    final BabyOnlineApp app;

    InstallationSaveCallback(BabyOnlineApp app) {
        this.app = app;
    }

    @Override
    public void done(AVException e) {
        if (e != null) {
            LogUtil.info("avos avException:" + e.getMessage());
        }
        AVInstallation.getCurrentInstallation().saveInBackground();
    }
}
