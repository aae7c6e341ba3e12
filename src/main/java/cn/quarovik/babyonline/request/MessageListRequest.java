/*
 * Two jobs share one Runnable, chosen by type. Type 0 writes the read flag for one id and returns
 * before any network work. Any other type fetches the announcements with the app's AuthToken,
 * counts the ids the local store has not marked read, and posts that count. Each constructor suits
 * one job: the handler form for loading, the id form for marking.
 */
package cn.quarovik.babyonline.request;

import android.os.Handler;
import android.os.Message;

import org.apache.http.HttpStatus;
import org.apache.oltu.oauth2.common.exception.OAuthSystemException;
import org.json.JSONArray;
import org.json.JSONException;

import cn.quarovik.babyonline.BabyOnlineApp;
import cn.quarovik.babyonline.MainTabActivity;
import cn.quarovik.babyonline.data.MessageReadStore;
import cn.quarovik.babyonline.network.ApiEndpoints;
import cn.quarovik.babyonline.network.NetworkClient;
import cn.quarovik.babyonline.network.OAuthResponse;
import cn.quarovik.babyonline.util.LogUtil;

/**
 * Type 0 marks one message read in the local store. Type 1 loads the messages and sends 1018 with
 * the number not yet read in arg1 (2002 when the request fails).
 */
public class MessageListRequest implements Runnable {
	private final int type;
	private Handler handler;
	private int messageId;

	public MessageListRequest(int type, Handler handler) {
		this.type = type;
		this.handler = handler;
	}

	/**
	 * The handler stays null in this form, so it only suits type 0.
	 */
	public MessageListRequest(int type, int messageId) {
		this.type = type;
		this.messageId = messageId;
	}

	@Override
	public void run() {
		// Fetched before the type check because both paths use it; it depends on
		// MessageReadStore.init, which BabyOnlineApp calls at start.
		MessageReadStore store = MessageReadStore.getInstance();
		if (type == 0) {
			store.setRead(messageId);
			return;
		}
		// Needs MainTabActivity's instance to exist while this runs.
		BabyOnlineApp app = (BabyOnlineApp) MainTabActivity.getInstance().getApplication();
		try {
			OAuthResponse response = NetworkClient.getInstance().request(app.getAuthToken(),
					ApiEndpoints.announcementsUrl, "GET", null);
			// A null response or any status other than 200 sends nothing to the handler.
			if (response != null && response.getStatusCode() == HttpStatus.SC_OK) {
				JSONArray messages = new JSONArray(response.getBody());
				int unread = 0;
				for (int i = 0; i < messages.length(); i++) {
					// Counting is by id against the local store. For ids 3, 5 and 8 with only 5
					// marked read, arg1 is 2.
					if (!store.isRead(messages.getJSONObject(i).getInt("id"))) {
						unread++;
					}
				}
				handler.sendMessage(handler.obtainMessage(1018, unread, 0));
			}
		} catch (OAuthSystemException e) {
			handler.sendEmptyMessage(2002);
		} catch (JSONException e) {
			LogUtil.info("MessageListRequest: " + e.getMessage());
		}
	}
}
