/*
 * Starts a password reset by POSTing phone and name to ApiEndpoints.resetPasswordConfirmationsUrl,
 * with any captcha key and answer sent as headers. A 402 or 404 reply carries a new captcha, which
 * parseCaptcha reads into a NameValue that goes out with 4001 or 4002. The caller can then build a
 * new runnable with the captcha answered and retry. A 201 reply stores the confirmation and resend
 * URLs in ApiEndpoints and sends 4003; ConfirmSmsRunnable later sends its PUT to that confirmation
 * URL.
 */
package cn.quarovik.babyonline.network;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

import cn.quarovik.babyonline.model.NameValue;
import cn.quarovik.babyonline.util.AppUtils;
import cn.quarovik.babyonline.util.JsonUtil;
import cn.quarovik.babyonline.util.LogUtil;

public class ForgetPasswordRunnable implements Runnable {
	private Handler handler;

	private List<NameValuePair> params;

	private String captchaKey;
	private String captchaValue;

	/**
	 * With this constructor, params and both captcha fields stay null, so fillRequest adds no
	 * headers and no body.
	 */
	public ForgetPasswordRunnable(Handler handler) {
		this.handler = handler;
	}

	public ForgetPasswordRunnable(Handler handler, String captchaKey, String captchaValue, String name, String phone) {
		this.handler = handler;

		this.captchaKey = captchaKey;
		this.captchaValue = captchaValue;

		params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("phone", phone));
		params.add(new BasicNameValuePair("name", name));
	}

	@Override
	public void run() {
		Message msg = handler.obtainMessage();

		HttpClient httpClient = NetworkClient.getHttpClient();
		HttpPost httpPost = null;
		try {
			LogUtil.info("ForgetPasswordRunnable run start. ");
			httpPost = new HttpPost(ApiEndpoints.resetPasswordConfirmationsUrl);
			fillRequest(httpPost);

			HttpResponse response = httpClient.execute(httpPost);
			int responseCode = response.getStatusLine().getStatusCode();
			LogUtil.info("responseCode: " + responseCode);
			// The body is read and logged for every status, but only the 201 branch parses it.
			String result = EntityUtils.toString(response.getEntity(), "utf-8");
			LogUtil.info("response: " + result);
			if (responseCode == HttpStatus.SC_PAYMENT_REQUIRED) {
				// For 402 and 404 the captcha comes from response headers, not from the body.
				msg.obj = parseCaptcha(response);
				msg.what = 4001;
				handler.sendMessage(msg);
			} else if (responseCode == HttpStatus.SC_NOT_FOUND) {
				msg.obj = parseCaptcha(response);
				msg.what = 4002;
				handler.sendMessage(msg);
			} else if (responseCode == HttpStatus.SC_CREATED) {
				saveUrls(result);
				msg.what = 4003;
				handler.sendMessage(msg);
			}
		} catch (IOException e) {
			msg.what = 2001;
			handler.sendMessage(msg);
			e.printStackTrace();
		} finally {
			if (httpPost != null) {
				httpPost.abort();
			}
		}
		LogUtil.info("ForgetPasswordRunnable run end. ");
	}

	private NameValue parseCaptcha(HttpResponse response) {
		NameValue nv = new NameValue();
		Header[] kHeaders = response.getHeaders("X-Captcha-Key");
		// Only the first header of each name is used. When a header is absent, the matching
		// NameValue field is not assigned.
		if (kHeaders.length != 0) {
			LogUtil.info("X-Captcha-Key:" + kHeaders[0].getValue());
			nv.name = kHeaders[0].getValue();
		}

		Header[] vHeaders = response.getHeaders("X-Captcha-Image-Url");
		if (vHeaders.length != 0) {
			LogUtil.info("X-Captcha-Image-Url:" + vHeaders[0].getValue());
			nv.value = vHeaders[0].getValue();
		}
		return nv;
	}

	/**
	 * If org.json.JSONException is thrown, any URL not yet assigned keeps its previous value.
	 */
	private void saveUrls(String response) {
		try {
			org.json.JSONObject json = new org.json.JSONObject(response);
			ApiEndpoints.resetPasswordConfirmationUrl = JsonUtil.getString(json,
					"reset_password_confirmation_url");
			ApiEndpoints.resendPasswordConfirmationUrl = JsonUtil.getString(json,
					"resend_password_confirmation_url");
		} catch (org.json.JSONException e) {
			e.printStackTrace();
		}
	}

	private void fillRequest(HttpPost request) {

		// Values that AppUtils.isEmpty rejects are left off instead of being sent as headers.
		if (!AppUtils.isEmpty(captchaKey)) {
			request.addHeader("X-Captcha-Key", captchaKey);
		}

		if (!AppUtils.isEmpty(captchaValue)) {
			request.addHeader("X-Captcha-Value", captchaValue);
		}

		if (params != null) {
			try {
				// If the UTF-8 encoding fails, the request goes out with the headers but no body.
				request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}
}
