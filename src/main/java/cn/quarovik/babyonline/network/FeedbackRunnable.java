/*
 * Posts a feedback title and content to the feedbacks endpoint through NetworkClient's OAuth
 * request and turns the reply into a handler message. The form body is built once in the
 * constructor. In run, error types 3 and 1 map to 1006 and 1003 before the status is looked at.
 * After that, 201 maps to 1019 and 422 maps to 1020, and an OAuthSystemException maps to 2002.
 */
package cn.quarovik.babyonline.network;

import android.os.Handler;
import android.os.Message;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpStatus;
import org.apache.http.protocol.HTTP;
import org.apache.oltu.oauth2.common.exception.OAuthSystemException;

import cn.quarovik.babyonline.model.AuthToken;
import cn.quarovik.babyonline.util.LogUtil;

public class FeedbackRunnable implements Runnable {

	private String body;
	private Handler handler;
	private AuthToken authToken;

	public FeedbackRunnable(Handler handler, AuthToken authToken, String title, String content) {
		try {
			// Each value is URL-encoded as UTF-8 and joined with & by hand because the request
			// takes a ready-made body string. For example, title "a b" and content "x&y" give
			// title=a+b&content=x%26y. If encoding throws, body stays null.
			body = new StringBuffer().append("title=" + URLEncoder.encode(title, HTTP.UTF_8) + "&")
					.append("content=" + URLEncoder.encode(content, HTTP.UTF_8)).toString();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		this.handler = handler;
		this.authToken = authToken;
	}

	@Override
	public void run() {
		Message msg = handler.obtainMessage();
		try {
			LogUtil.info("FeedbackRunnable run start.");
			OAuthResponse response = NetworkClient.getInstance().request(authToken, ApiEndpoints.feedbacksUrl, "POST",
					body);
			if (response != null) {
				int errorType = response.getErrorType();
				// The error types are checked first and return early, so the status code is read
				// only when neither applies.
				if (errorType == 3) {
					msg.what = 1006;
					handler.sendMessage(msg);
					return;
				} else if (errorType == 1) {
					msg.what = 1003;
					handler.sendMessage(msg);
					return;
				}

				int responseCode = response.getStatusCode();
				String result = response.getBody();

				LogUtil.info("responseCode:" + responseCode);
				LogUtil.info("response:" + result);

				if (responseCode == HttpStatus.SC_CREATED) {
					msg.what = 1019;
					handler.sendMessage(msg);
				} else if (responseCode == HttpStatus.SC_UNPROCESSABLE_ENTITY) {
					msg.what = 1020;
					handler.sendMessage(msg);
				}
			}
		} catch (OAuthSystemException e1) {
			msg.what = 2002;
			handler.sendMessage(msg);
			e1.printStackTrace();
		}
		LogUtil.info("FeedbackRunnable run end. ");
	}
}
