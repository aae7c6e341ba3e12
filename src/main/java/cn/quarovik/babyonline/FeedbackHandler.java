/*
 * Handles replies to the feedback submission. It dismisses the loading dialog first, then shows a
 * toast, and closes the screen on success or on a login from elsewhere.
 */
package cn.quarovik.babyonline;

import android.os.Handler;
import android.os.Message;

import cn.quarovik.babyonline.util.AppUtils;

class FeedbackHandler extends Handler {
    final FeedbackActivity activity;

    FeedbackHandler(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(android.os.Message msg) {
        // Messages that arrive after the screen has started finishing are dropped, so no toast or
        // dialog work touches a closing activity.
        if (activity.isFinishing())
            return;
        if (activity.loadingDialog != null) {
            activity.loadingDialog.dismiss();
        }
        switch (msg.what) {
            case 1019:
                AppUtils.showToast(activity, "意见反馈提交成功！");
                activity.finish();
                break;

            case 1003:
                AppUtils.showToast(activity, "客户端需要升级！");
                break;

            case 2002:
                AppUtils.showToast(activity, "网络异常");
                break;

            case 1006:
                // 帐号异地登陆
                AppUtils.showToast(activity, "帐号已在其它手机登陆，请重新登陆");
                // Result code 1 is the re-login signal to the screen that started this one.
                activity.setResult(1);
                activity.finish();
                break;
        }
    }
}
