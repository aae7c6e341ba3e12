/*
 * Sends a password change for the logged-in session as a form-encoded PUT through NetworkClient
 * and reports the result to a Handler. The constructor builds the request body once, and run
 * performs the request and maps OAuth errors and the HTTP status to message codes. On a 422 the
 * two helpers turn the server's errors object into one readable string.
 */
package cn.quarovik.babyonline.network;

import android.os.Handler;
import android.os.Message;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpStatus;
import org.apache.oltu.oauth2.common.exception.OAuthSystemException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.quarovik.babyonline.model.AuthToken;
import cn.quarovik.babyonline.util.LogUtil;

public class ModifyUserInfoRunnable implements Runnable {
	private boolean updatePassword = false;
	private String formBody;
	private Handler handler;
	private AuthToken session;

	/**
	 * Each value is URL-encoded as UTF-8 and the three fields are joined with '&'; for example,
	 * current password "a b" becomes current_password=a+b. If encoding fails, formBody stays null.
	 */
	public ModifyUserInfoRunnable(Handler handler, AuthToken session, String currentPassword, String password,
			String passwordConfirmation) {
		try {
			StringBuffer buffer = new StringBuffer();
			buffer.append("current_password=" + URLEncoder.encode(currentPassword, "UTF-8") + "&");
			buffer.append("password=" + URLEncoder.encode(password, "UTF-8") + "&");
			buffer.append("password_confirmation=" + URLEncoder.encode(passwordConfirmation, "UTF-8"));
			formBody = buffer.toString();
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		this.handler = handler;
		this.session = session;
	}

	/**
	 * Checks errors.current_password, then errors.password, then errors.password_confirmation. It
	 * returns the first message of the first non-empty array, prefixed with the Chinese label for
	 * the old, new or confirmation password. A missing key is logged and skipped, and null comes
	 * back when none has a message.
	 */
	private String parseErrorMessage(String responseString) {
		JSONObject jObj = new JSONObject(responseString);
		JSONObject errorsObj = jObj.getJSONObject("errors");
		JSONArray errorArray = null;
		String message = null;
		try {
			errorArray = errorsObj.getJSONArray("current_password");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (errorArray != null) {
			message = firstErrorMessage(errorArray);
			if (message != null) {
				return "旧密码" + message;
			}
		}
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
	 * Returns element 0 cast to String, or null for a null or empty array.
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
		try {
			LogUtil.info("ModifyUserInfoRunnable run start.");
			String modifyUrl = null;
			// With updatePassword at its initial false, the PUT goes to updateUserInfoUrl.
			if (updatePassword) {
				modifyUrl = ApiEndpoints.updatePasswordUrl;
			} else {
				modifyUrl = ApiEndpoints.updateUserInfoUrl;
			}
			OAuthResponse response = NetworkClient.getInstance().request(session, modifyUrl, "PUT", formBody);
			if (response != null) {
				int errorType = response.getErrorType();
				// errorType 3 (invalid_request) maps to 1006 and 1 (invalid_client) to 1003, and
				// both return before the status code is read.
				if (errorType == 3) {
					message.what = 1006;
					handler.sendMessage(message);
					return;

				} else if (errorType == 1) {
					message.what = 1003;
					handler.sendMessage(message);
					return;
				} else {
					int responseCode = response.getStatusCode();
					String responseString = response.getBody();
					LogUtil.info("responseCode:" + responseCode);
					LogUtil.info("response:" + responseString);

					if (responseCode == HttpStatus.SC_OK) {
						message.what = 4014;
						handler.sendMessage(message);
					} else if (responseCode == HttpStatus.SC_UNPROCESSABLE_ENTITY) {
						String errorMessage = parseErrorMessage(responseString);
						message.obj = errorMessage;
						message.what = 4015;
						handler.sendMessage(message);
					} else {
						message.what = 4015;
						handler.sendMessage(message);
					}
				}
			} else {
				message.what = 2002;
				handler.sendMessage(message);
			}

		} catch (OAuthSystemException e) {
			message.what = 2002;
			handler.sendMessage(message);
			e.printStackTrace();
		}
		LogUtil.info("ModifyUserInfoRunnable run end. ");
	}

}
