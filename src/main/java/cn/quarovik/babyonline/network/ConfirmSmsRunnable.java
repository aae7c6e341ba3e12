/*
 * Sends an SMS confirmation code as a UTF-8 form field in a PUT to
 * ApiEndpoints.resetPasswordConfirmationUrl and reports the outcome to a handler as a numeric
 * message code. That URL is the one ForgetPasswordRunnable.saveUrls stores after a 201 reply, so
 * that request has to succeed first. On a 200 reply this request stores reset_password_url in
 * ApiEndpoints for the next step of the reset. Network failures are reported as 2001.
 */
package cn.quarovik.babyonline.network;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

import cn.quarovik.babyonline.util.JsonUtil;
import cn.quarovik.babyonline.util.LogUtil;

public class ConfirmSmsRunnable implements Runnable {

	private Handler handler;

	private List<NameValuePair> params;

	public ConfirmSmsRunnable(Handler handler, String code) {
		this.handler = handler;
		params = new ArrayList<NameValuePair>();

		// The code is held as a name/value pair and is only form-encoded in run, so no encoding
		// error can arise here.
		params.add(new BasicNameValuePair("code_confirmation", code));
	}

	@Override
	public void run() {
		// One message is obtained up front, and whichever branch runs sends it at most once.
		Message msg = handler.obtainMessage();

		HttpClient httpClient = NetworkClient.getHttpClient();
		HttpPut put = null;
		try {
			LogUtil.info("ConfirmSMSRunnable run start. ");
			put = new HttpPut(ApiEndpoints.resetPasswordConfirmationUrl);
			put.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

			HttpResponse response = httpClient.execute(put);
			int responseCode = response.getStatusLine().getStatusCode();
			LogUtil.info("responseCode: " + responseCode);
			String result = EntityUtils.toString(response.getEntity(), "utf-8");
			LogUtil.info("response: " + result);
			if (responseCode == HttpStatus.SC_OK) {
				// The URL is saved before 4004 is sent, so a handler reacting to 4004 already
				// finds ApiEndpoints.resetPasswordUrl updated. A body that is not JSON still leads
				// to 4004.
				saveResetPasswordUrl(result);
				msg.what = 4004;
				handler.sendMessage(msg);
			} else if (responseCode == HttpStatus.SC_NOT_FOUND) {
				msg.what = 4006;
				handler.sendMessage(msg);
			} else if (responseCode == HttpStatus.SC_UNPROCESSABLE_ENTITY) {
				msg.what = 4005;
				handler.sendMessage(msg);
			}
		} catch (IOException e) {
			msg.what = 2001;
			handler.sendMessage(msg);
			e.printStackTrace();
		} finally {
			if (put != null) {
				// Aborting releases the connection both after a full read and after an exception
				// cut the request short.
				put.abort();
			}
		}
		LogUtil.info("ConfirmSMSRunnable run end. ");
	}

	/**
	 * If org.json.JSONException is thrown, resetPasswordUrl keeps its previous value.
	 */
	private void saveResetPasswordUrl(String response) {
		try {
			org.json.JSONObject json = new org.json.JSONObject(response);
			ApiEndpoints.resetPasswordUrl = JsonUtil.getString(json, "reset_password_url");
		} catch (org.json.JSONException e) {
			e.printStackTrace();
		}
	}
}
