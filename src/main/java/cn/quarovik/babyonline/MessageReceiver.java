/*
 * Broadcast receiver tied to one MessageFragment. It reloads the fragment's messages when an
 * intent with the app's message action arrives; other actions are only logged.
 */
package cn.quarovik.babyonline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.quarovik.babyonline.util.LogUtil;

public class MessageReceiver extends BroadcastReceiver {
	final MessageFragment fragment;

	public MessageReceiver(MessageFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		LogUtil.info("message receiver action: " + action);
		// Comparing from the literal side means a null action simply fails the match.
		if ("cn.quarovik.babyonline.messagereceiver.action".equals(action)) {
			fragment.loadMessages();
		}
	}

}
