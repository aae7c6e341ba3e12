/*
 * Turns results of the final password-change step into feedback on the main thread. Success and
 * timeout show a toast and finish the activity. A failure keeps the screen open, shows any server
 * text, and clears both password fields.
 */
package cn.quarovik.babyonline;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.quarovik.babyonline.util.AppUtils;

class ForgetPasswordThirdHandler extends Handler {
	final ForgetPasswordThirdActivity activity;

	ForgetPasswordThirdHandler(ForgetPasswordThirdActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (activity.isFinishing()) {
			return;
		}

		switch (msg.what) {
		case 4011:
			Toast.makeText(activity, "密码修改成功", Toast.LENGTH_SHORT).show();
			activity.finish();
			break;
		case 4012:
			// The cast String may be null, and then only the generic failure text is shown.
			String failedMsg = (String) msg.obj;
			if (failedMsg == null) {
				AppUtils.showToast(activity, "密码修改失败");
			} else {
				AppUtils.showToast(activity, "密码修改失败\n" + failedMsg);
			}

			// Clear input and let the user retry.
			activity.newPasswordInput.setText("");
			activity.confirmPasswordInput.setText("");
			break;
		case 4013:
			Toast.makeText(activity, "密码修改超时，请重新修改！", Toast.LENGTH_SHORT).show();
			activity.finish();
			break;
		default:
			break;
		}
	}

}
