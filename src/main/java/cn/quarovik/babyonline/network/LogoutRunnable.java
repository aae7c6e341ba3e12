/*
 * Revokes the session's access token by POSTing it as a form field to the OAuth revoke URL. After
 * the request finishes it sends the Handler one message, and that message does not depend on the
 * response status.
 */
package cn.quarovik.babyonline.network;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

import cn.quarovik.babyonline.model.AuthToken;
import cn.quarovik.babyonline.util.LogUtil;

public class LogoutRunnable implements Runnable {
	private Handler handler;
	private AuthToken session;

	public LogoutRunnable(Handler handler, AuthToken session) {
		this.handler = handler;
		this.session = session;
	}

	@Override
	public void run() {
		Message message = handler.obtainMessage();
		// This default code survives only when a JSONException is caught; success and the other
		// caught exceptions overwrite it.
		message.what = 1002;
		HttpClient httpClient = NetworkClient.getHttpClient();
		HttpPost post = null;

		try {
			LogUtil.info("LoginOutRunnable run start. ");
			post = new HttpPost(ApiEndpoints.revokeUrl);

			// 通过session来取得登录信息
			List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
			// Reads accessToken from the session, so session must be non-null; the form body is
			// the single field token, encoded as UTF-8.
			nameValuePairs.add(new BasicNameValuePair("token", session.accessToken));

			post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

			// Execute HTTP Post Request
			HttpResponse response = httpClient.execute(post);
			LogUtil.info("responseCode: " + response.getStatusLine().getStatusCode());

			String responseString = EntityUtils.toString(response.getEntity(), "utf-8");
			LogUtil.info("response: " + responseString);

			// Set once the body has been read, regardless of the HTTP status code, so a rejected
			// revoke still reports 1011.
			message.what = 1011;

		} catch (ClientProtocolException e) {
			e.printStackTrace();
			message.what = 2002;
		} catch (IOException e) {
			e.printStackTrace();
			message.what = 2002;
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			// Aborting releases the connection whether or not the request succeeded.
			if (post != null) {
				post.abort();
			}
		}
		handler.sendMessage(message);
		LogUtil.info("LoginOutRunnable run end. ");
	}
}
