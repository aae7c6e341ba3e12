/*
 * Submits a new password and its confirmation as a form-encoded PUT to resetPasswordUrl and
 * reports the outcome to a Handler. The constructor stores the two fields, and run sends them and
 * maps the status code to a message code. On a 422 the helpers turn the errors object into one
 * prefixed message.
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
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.quarovik.babyonline.util.LogUtil;

public class ResetPasswordRunnable implements Runnable {
	private Handler handler;
	private List<NameValuePair> params;

	public ResetPasswordRunnable(Handler handler, String password, String passwordConfirmation) {
		this.handler = handler;
		params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("password", password));
		params.add(new BasicNameValuePair("password_confirmation", passwordConfirmation));
	}

	/**
	 * Checks errors.password before errors.password_confirmation and returns the first message of
	 * the first non-empty array, with the Chinese new-password or confirm-password prefix. Missing
	 * keys are logged and skipped, and null is returned when neither has a message.
	 */
	private String parseErrorMessage(String responseString) {
		JSONObject jObj = new JSONObject(responseString);
		JSONObject errorsObj = jObj.getJSONObject("errors");
		JSONArray errorArray = null;
		String message = null;
		try {
			errorArray = errorsObj.getJSONArray("password");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (errorArray != null) {
			message = firstErrorMessage(errorArray);
			if (message != null) {
				return "新密码" + message;
			}
		}
		try {
			errorArray = errorsObj.getJSONArray("password_confirmation");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (errorArray != null) {
			message = firstErrorMessage(errorArray);
			if (message != null) {
				return "确认密码" + message;
			}
		}

		return message;
	}

	/**
	 * Returns element 0 cast to String, or null when the array is null or empty.
	 */
	private String firstErrorMessage(JSONArray array) {
		if (array != null && array.length() >= 1) {
			return (String) array.get(0);
		}
		return null;
	}

	@Override
	public void run() {

		Message message = handler.obtainMessage();
		HttpClient httpClient = NetworkClient.getHttpClient();
		HttpPut put = null;

		try {
			LogUtil.info("ResetPasswordRunnable run start. " + ApiEndpoints.resetPasswordUrl);
			// resetPasswordUrl has no initializer in ApiEndpoints, so it must be assigned before
			// run.
			put = new HttpPut(ApiEndpoints.resetPasswordUrl);

			put.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

			HttpResponse response = httpClient.execute(put);
			int responseCode = response.getStatusLine().getStatusCode();
			LogUtil.info("responseCode: " + responseCode);

			// A 204 means the reset succeeded and carries no body, so the body is read only for a
			// 422; a 404 maps to 4013 and any other status to 4012 without obj.
			if (responseCode == HttpStatus.SC_NO_CONTENT) {
				message.what = 4011; // 重置成功
				handler.sendMessage(message);
			} else if (responseCode == HttpStatus.SC_UNPROCESSABLE_ENTITY) {
				String responseString = EntityUtils.toString(response.getEntity(), "utf-8");
				LogUtil.info("response: " + responseString);
				message.what = 4012;
				message.obj = parseErrorMessage(responseString);
				handler.sendMessage(message);
			} else if (responseCode == HttpStatus.SC_NOT_FOUND) {
				message.what = 4013;
				handler.sendMessage(message);
			} else {
				message.what = 4012;
				handler.sendMessage(message);
			}

		} catch (IOException e) {
			message.what = 2001;
			handler.sendMessage(message);
			e.printStackTrace();
		} finally {
			if (put != null) {
				put.abort();
			}
		}
		LogUtil.info("ResetPasswordRunnable run end. ");
	}

}
