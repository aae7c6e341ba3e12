/*
 * Fetches version data for one app uid from ApiEndpoints.appsUrl followed by "/" and the uid. When
 * done it sends one message to the handler. A 200 reply is parsed into a VersionInfo with the
 * current version, the required version and the download URL, and is sent as obj with 1001. Other
 * statuses and JSON that cannot be parsed give 1002. Protocol and I/O errors give 2002.
 */
package cn.quarovik.babyonline.network;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

import cn.quarovik.babyonline.model.VersionInfo;
import cn.quarovik.babyonline.util.JsonUtil;
import cn.quarovik.babyonline.util.LogUtil;

public class GetAppVersionRunnable implements Runnable {

	private Handler handler;
	private String uid;

	public GetAppVersionRunnable(Handler handler, String uid) {
		this.handler = handler;
		this.uid = uid;
	}

	@Override
	public void run() {
		Message msg = handler.obtainMessage();

		// 1002 is the default, so any path that sets no other code reports it.
		msg.what = 1002;

		HttpClient httpClient = NetworkClient.getHttpClient();
		HttpGet httpGet = null;
		try {
			LogUtil.info("GetAppVersionRunnable run start. uid: " + uid);
			httpGet = new HttpGet(ApiEndpoints.appsUrl + "/" + uid);
			HttpResponse response = httpClient.execute(httpGet);
			int responseCode = response.getStatusLine().getStatusCode();
			LogUtil.info("responseCode: " + responseCode);
			String result = EntityUtils.toString(response.getEntity(), "utf-8");
			LogUtil.info("response: " + result);
			if (responseCode == HttpStatus.SC_OK) {
				org.json.JSONObject json = new org.json.JSONObject(result);
				String currentVersion = JsonUtil.getString(json, "current_version");
				String requireVersion = JsonUtil.getString(json, "require_version");
				String downloadUrl = JsonUtil.getString(json, "download_url");
				VersionInfo info = new VersionInfo();
				info.version = currentVersion;
				info.requiredVersion = requireVersion;
				info.downloadUrl = downloadUrl;
				msg.what = 1001;
				msg.obj = info;
			} else {
				msg.what = 1002;
			}
		} catch (ClientProtocolException e) {
			// ClientProtocolException is a subtype of IOException and is caught first, but both
			// map to the same code, 2002.
			msg.what = 2002;
			e.printStackTrace();
		} catch (IOException e) {
			msg.what = 2002;
			e.printStackTrace();
		} catch (org.json.JSONException e) {
			e.printStackTrace();
			msg.what = 1002;
		} finally {
			if (httpGet != null) {
				httpGet.abort();
			}
		}
		// The message is sent once here, after the connection has been aborted, instead of in each
		// branch.
		handler.sendMessage(msg);
		LogUtil.info("GetAppVersionRunnable run end. ");
	}

}
