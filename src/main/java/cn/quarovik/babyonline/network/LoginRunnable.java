/*
 * Runs a password login on a worker thread through NetworkClient and reports failures to the
 * caller's Handler as message codes.
 */
package cn.quarovik.babyonline.network;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import org.apache.oltu.oauth2.common.exception.OAuthSystemException;

import cn.quarovik.babyonline.model.AuthToken;

public class LoginRunnable implements Runnable {
	private Handler handler;
	private String logTag = "jdoe";
	private String username;
	private String password;

	private AuthToken session;

	public LoginRunnable(Handler handler, String username, String password, AuthToken session) {
		this.handler = handler;
		this.session = session;
		this.username = username;
		this.password = password;
	}

	@Override
	public void run() {
		Message message = handler.obtainMessage();
		try {
			Log.i(logTag, "LoginRunnable run start. ");
			// A null response is reported as 1004, invalid_resource_owner (errorType 2) as 1005
			// and invalid_client (errorType 1) as 1003; any other errorType, including the default
			// 0, sends no message from here.
			OAuthResponse response = NetworkClient.getInstance().login(session, username, password);
			if (response == null) {
				message.what = 1004;
				handler.sendMessage(message);
			} else {
				int errorType = response.getErrorType();
				if (errorType == 2) {
					// 账号密码不正确
					message.what = 1005;
					handler.sendMessage(message);

				} else if (errorType == 1) {
					message.what = 1003;
					handler.sendMessage(message);
				}
			}
		} catch (OAuthSystemException e) {
			e.printStackTrace();
			message.what = 2001;
			handler.sendMessage(message);
		}
	}
}
