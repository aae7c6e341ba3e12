/*
 * Drives the first step of password recovery. Replies carry a NameValue: its name is stored as the
 * verification key, and its value goes to DownloadPictureRunnable along with the code image view,
 * while the code field is cleared. Message 4003 moves on to the second step.
 */
package cn.quarovik.babyonline;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.quarovik.babyonline.model.NameValue;
import cn.quarovik.babyonline.network.DownloadPictureRunnable;
import cn.quarovik.babyonline.util.ThreadManager;

class ForgetPasswordHandler extends Handler {
    final ForgetPasswordFirstActivity activity;

    ForgetPasswordHandler(ForgetPasswordFirstActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (activity.isFinishing())
            return;

        switch (msg.what) {
            case 4001:
                // 获取验证码
                NameValue nv = (NameValue) msg.obj;
                // Both parts are required; if either is missing, a request-error toast is shown
                // and the current key and image stay unchanged.
                if (nv.value == null || nv.name == null) {
                    Toast.makeText(activity, "请求错误，没有验证码或Key", Toast.LENGTH_SHORT).show();
                } else {
                    // While codeSent is true, the reply only brings the first code image, so no
                    // error toast is shown. The flag is then cleared, so each later 4001 reply
                    // reports a wrongly typed code.
                    if (!activity.codeSent)
                        Toast.makeText(activity, "验证码输入错误", Toast.LENGTH_SHORT).show();
                    activity.codeSent = false;
                    activity.key = nv.name;
                    activity.codeInput.setText("");
                    ThreadManager.getInstance().submitSingle(new DownloadPictureRunnable(activity.handler, activity.codeImage, nv.value));
                }
                break;

            case 4002:
                NameValue nv4002 = (NameValue) msg.obj;
                if (nv4002.value == null || nv4002.name == null) {
                    Toast.makeText(activity, "请求错误，没有验证码或Key", Toast.LENGTH_SHORT).show();
                } else {
                    activity.key = nv4002.name;
                    activity.codeInput.setText("");
                    ThreadManager.getInstance().submitSingle(new DownloadPictureRunnable(activity.handler, activity.codeImage, nv4002.value));
                    // Unlike 4001, this reply always reports a name or phone mismatch, while still
                    // loading a fresh code image.
                    Toast.makeText(activity, "姓名或手机号输入错误！", Toast.LENGTH_SHORT).show();
                }
                break;

            case 4003:
                activity.startActivity(new Intent(activity, ForgetPasswordSecondActivity.class));
                activity.finish();
                break;

        }
    }
}
