/*
 * Asks the server to resend the password-reset confirmation with a bodyless POST to
 * resendPasswordConfirmationUrl, which must already be set, and reports 4009, 4010 or 2001 to the
 * Handler. On success, the confirmation URLs in the response replace the shared ones in
 * ApiEndpoints, so later reset and resend calls use them.
 */
package cn.quarovik.babyonline.network;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import cn.quarovik.babyonline.util.JsonUtil;
import cn.quarovik.babyonline.util.LogUtil;

public class ResendConfirmationRunnable implements Runnable {
	private Handler handler;

	public ResendConfirmationRunnable(Handler handler) {
		this.handler = handler;
	}
	
	/**
	 * If the body does not parse as a JSON object, the exception is logged, the stored URLs stay
	 * as they were, and run still reports success.
	 */
	private void saveConfirmationUrls(String responseString) {
		try {
			JSONObject jObj = new JSONObject(responseString);
			ApiEndpoints.resetPasswordConfirmationUrl = JsonUtil.getString(jObj, "reset_password_confirmation_url");
			ApiEndpoints.resendPasswordConfirmationUrl = JsonUtil.getString(jObj, "resend_password_confirmation_url");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void run() {

		Message message = handler.obtainMessage();
		HttpClient httpClient = NetworkClient.getHttpClient();
		HttpPost post = null;

		try {
			LogUtil.info("ResendMSRunnable run start. ");
			post = new HttpPost(ApiEndpoints.resendPasswordConfirmationUrl);

			// Execute HTTP Post Request
			HttpResponse response = httpClient.execute(post);
			int responseCode = response.getStatusLine().getStatusCode();
			LogUtil.info("responseCode: " + responseCode);

			String responseString = EntityUtils.toString(response.getEntity(), "utf-8");
			LogUtil.info("response: " + responseString);

			// Only a 200 counts as success; any other status sends 4010 without touching the
			// stored URLs.
			if (responseCode == HttpStatus.SC_OK) {
				saveConfirmationUrls(responseString);
				message.what = 4009; // resend成功
				handler.sendMessage(message);
			} else {
				message.what = 4010; // resend失败
				handler.sendMessage(message);
			}
			
			

		} catch (IOException e) {
			message.what = 2001;
			handler.sendMessage(message);
			e.printStackTrace();
		} finally {
			// Aborting releases the connection after the body has been read or the request has
			// failed.
			if (post != null) {
				post.abort();
			}
		}
		LogUtil.info("ResendMSRunnable run end. ");
	}
}
