package cn.quarovik.babyonline.network;

import static cn.quarovik.babyonline.util.JsonUtil.getInt;
import static cn.quarovik.babyonline.util.JsonUtil.getString;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.oltu.oauth2.common.exception.OAuthSystemException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.quarovik.babyonline.data.ImageLoaderInitializer;
import cn.quarovik.babyonline.model.AuthToken;
import cn.quarovik.babyonline.model.TimedItem;
import cn.quarovik.babyonline.util.LogUtil;

/**
 * Loads the list from ApiEndpoints.announcementsUrl. GetUserInfoRunnable fills that field, so it must
 * have succeeded first.
 */
public class GetCamerasListRunnable2 implements Runnable {

	private Handler handler;
	private AuthToken account;

	public GetCamerasListRunnable2(Handler handler, AuthToken account) {
		this.handler = handler;
		this.account = account;
	}

	/**
	 * Returns null for a null body or when the JSONArray constructor throws JSONException, and an empty list for an
	 * empty array. The loader is fetched before the null check, so it is obtained even when
	 * nothing is parsed.
	 */
	private List<TimedItem> parseCameras(String response) {
		List<TimedItem> cameraList = null;

		ImageLoaderInitializer loader = ImageLoaderInitializer.getInstance();
		if (response != null) {
			JSONArray arrarys = null;
			try {
				arrarys = new JSONArray(response);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			if(arrarys != null){
				cameraList = new ArrayList<TimedItem>();
				int JACount = arrarys.length();

				for (int i = 0; i < JACount; ++i) {
					JSONObject obj = arrarys.getJSONObject(i);
					TimedItem camera = new TimedItem();
					camera.id = getInt(obj, "id");
					camera.title = getString(obj, "title");
					// The JSON keys map across to fields with different names, and readers of
					// TimedItem depend on this exact mapping.
					camera.author = getString(obj, "announcement_url");
					camera.summary = getString(obj, "type");
					camera.type = getString(obj, "content");
					camera.setCreateTime(getString(obj, "published_at"));
					// enabled holds the local read state for this id, not anything sent by the
					// server.
					camera.enabled = loader.isRead(camera.id);
					LogUtil.info("message list id:" + camera.id + " isRead: " +camera.enabled);

					cameraList.add(camera);
				}
			}

			return cameraList;
		}
		return null;
	}
	
	private String tag = "GetCamerasListRunnable";

	@Override
	public void run() {
		Message msg = handler.obtainMessage();
		try {
			OAuthResponse response = NetworkClient.getInstance().request(account, ApiEndpoints.announcementsUrl, "GET", null); 

			if(response != null){
				int type = response.getErrorType();
				if(type == 3){
					msg.what = 1006;
					handler.sendMessage(msg);
					return;
				}else if(type == 1){
					msg.what = 1003;
					handler.sendMessage(msg);
					return;
				}
				
				int responseCode = response.getStatusCode();
				String result = response.getBody();
				LogUtil.info("response:" + result);
				if (responseCode == 200) {
					List<TimedItem> cameraList = parseCameras(result);

					msg.obj = cameraList;
					msg.what = 1017;
					handler.sendMessage(msg);
				}

			}
		} catch (JSONException e) {
			msg.what = 2002;
			handler.sendMessage(msg);
			e.printStackTrace();
		} catch (OAuthSystemException e) {
			msg.what = 2002;
			handler.sendMessage(msg);
			e.printStackTrace();
		} 

		Log.i(tag, "GetCamerasListRunnable run end. ");
	}
}
