/*
 * Handles main-thread results for the second password-recovery step. A verified SMS code opens the
 * third step and closes this screen, and failures show toasts. Code 4007 ticks a countdown on the
 * activity's send button once a second, using the activity's countdown field. Code 4009 sets that
 * counter to zero and starts the countdown again.
 */
package cn.quarovik.babyonline;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import cn.quarovik.babyonline.util.AppUtils;

class ForgetPasswordSecondHandler extends Handler {
	final ForgetPasswordSecondActivity activity;

	ForgetPasswordSecondHandler(ForgetPasswordSecondActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// Messages that arrive after the activity starts finishing are dropped, and this also
		// stops the 4007 loop.
		if (activity.isFinishing()) {
			return;
		}

		switch (msg.what) {
		case 4004:
			Intent intent = new Intent(activity,
					ForgetPasswordThirdActivity.class);
			activity.startActivity(intent);
			activity.finish();
			break;
		case 4005:
			AppUtils.showToast(activity, "短信码输入错误！");
			break;
		case 4006:
			AppUtils.showToast(activity, "验证码过期,需要重新请求发送短信！");
			break;
		case 2001:
			AppUtils.showToast(activity, "短信重新发送失败,请检查网络");
			break;
		case 4010:
			AppUtils.showToast(activity, "短信重新发送失败！");
			break;
		case 4009:
			// Resetting to 0 disables the button and restarts the wait from 60 seconds.
			activity.countdown = 0;
			activity.handler.sendEmptyMessage(4007);
			break;
		case 4007:
			// Countdown 60 means the wait is over. Otherwise the button shows the seconds left:
			// countdown 0 shows "60", countdown 59 shows "1", and the counter then reaches 60, so
			// the next tick re-enables the button.
			if (activity.countdown == 60) {
				activity.sendButton.setTextColor(activity.enabledTextColor);
				activity.sendButton.setClickable(true);
				activity.sendButton.setText("发送");
			} else {
				activity.sendButton.setTextColor(activity.disabledTextColor);
				activity.sendButton.setClickable(false);
				activity.sendButton.setText(String.valueOf(60
						- activity.countdown));
				activity.countdown++;

				activity.handler.sendEmptyMessageDelayed(
						4007, 1000);
			}

			break;
		default:
			break;
		}
	}
}
