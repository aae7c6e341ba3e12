package cn.quarovik.babyonline.network;

import static cn.quarovik.babyonline.util.JsonUtil.getInt;
import static cn.quarovik.babyonline.util.JsonUtil.getString;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.oltu.oauth2.common.exception.OAuthSystemException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.quarovik.babyonline.data.MessageReadStore;
import cn.quarovik.babyonline.model.AuthToken;
import cn.quarovik.babyonline.model.TimedItem;
import cn.quarovik.babyonline.util.LogUtil;

/**
 * Loads the list from ApiEndpoints.announcementsUrl. GetUserInfoRunnable fills that field, so it must
 * have succeeded first.
 */
public class GetMessagesListRunnable implements Runnable {

	private Handler handler;
	private AuthToken account;

	public GetMessagesListRunnable(Handler handler, AuthToken account) {
		this.handler = handler;
		this.account = account;
	}

	/**
	 * Returns null for a null body or when the JSONArray constructor throws JSONException, and an empty list for an
	 * empty array. The store is fetched before the null check, so it is obtained even when
	 * nothing is parsed.
	 */
	private List<TimedItem> parseMessages(String response) {
		List<TimedItem> messageList = null;

		MessageReadStore store = MessageReadStore.getInstance();
		if (response != null) {
			JSONArray array = null;
			try {
				array = new JSONArray(response);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			if(array != null){
				messageList = new ArrayList<TimedItem>();
				int count = array.length();

				for (int i = 0; i < count; ++i) {
					JSONObject obj = array.getJSONObject(i);
					TimedItem message = new TimedItem();
					message.id = getInt(obj, "id");
					message.title = getString(obj, "title");
					message.url = getString(obj, "announcement_url");
					message.type = getString(obj, "type");
					message.content = getString(obj, "content");
					message.setCreateTime(getString(obj, "published_at"));
					// read holds the local read state for this id, not anything sent by the
					// server.
					message.read = store.isRead(message.id);
					LogUtil.info("message list id:" + message.id + " isRead: " +message.read);

					messageList.add(message);
				}
			}

			return messageList;
		}
		return null;
	}
	
	private String tag = "GetMessagesListRunnable";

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
				if (responseCode == HttpStatus.SC_OK) {
					List<TimedItem> messageList = parseMessages(result);

					msg.obj = messageList;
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

		Log.i(tag, "GetMessagesListRunnable run end. ");
	}
}
