/*
 * Turns result messages from the password-change request into toasts, and into closing the
 * edit-password screen on success or on a login from elsewhere.
 */
package cn.quarovik.babyonline;

import android.os.Handler;
import android.os.Message;

import cn.quarovik.babyonline.util.AppUtils;

class EditPasswordHandler extends Handler {
    final EditPassword activity;

    EditPasswordHandler(EditPassword activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 4014:
                AppUtils.showToast(activity, "密码修改成功");
                activity.finish();
                break;
            case 4015:
                // The server error text is optional; when present, it is appended on a new line
                // after the generic failure text.
                String errorMessage = (String) msg.obj;
                if (errorMessage == null) {
                    AppUtils.showToast(activity, "密码修改失败");
                } else {
                    AppUtils.showToast(activity, "密码修改失败" + '\n' + errorMessage);
                }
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
                // Result code 1 tells the screen that started this one to send the user back to
                // login, as ProfileFragment.onActivityResult does.
                activity.setResult(1);
                activity.finish();
                break;
        }
    }
}
