/*
 * Loads the signed-in parent's profile from ApiEndpoints.parentsMeUrl and publishes it in two
 * ways. The videos, cameras, password, announcements and feedbacks urls go into static
 * ApiEndpoints fields that later runnables read. A LoginUser with name, channels and
 * passwordExpired is sent with what 1010. Error types 3 and 1 map to 1006 and 1003, and JSON or
 * OAuth system failures map to 2002.
 */
package cn.quarovik.babyonline.network;

import static cn.quarovik.babyonline.util.JsonUtil.getBoolean;
import static cn.quarovik.babyonline.util.JsonUtil.getString;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

import org.apache.http.HttpStatus;
import org.apache.oltu.oauth2.common.exception.OAuthSystemException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.quarovik.babyonline.model.AuthToken;
import cn.quarovik.babyonline.model.LoginUser;
import cn.quarovik.babyonline.util.LogUtil;

public class GetUserInfoRunnable implements Runnable {

	private Handler handler;
	private AuthToken account;

	public GetUserInfoRunnable(Handler handler, AuthToken account) {
		this.handler = handler;
		this.account = account;
	}

	
	//解析渠道
	private void parseChannels(JSONObject obj, LoginUser user) {
		// A missing or non-array channels key throws JSONException, which is swallowed, leaving
		// user.channels unset; a failure partway keeps the channels added so far.
		JSONArray channelArray;
		try {
			channelArray = obj.getJSONArray("channels");
			if(channelArray != null){
				user.channels = new ArrayList<String>();
				int length = channelArray.length();
				for(int i=0; i<length; ++i){
					String channel = channelArray.getString(i);
					user.channels.add(channel);
				}
			}
			
		} catch (JSONException e) {
		}
	}
	
	@Override
	public void run() {
		Message msg = handler.obtainMessage();
		try {
			OAuthResponse response = NetworkClient.getInstance().request(account, ApiEndpoints.parentsMeUrl, "GET", null); 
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
				LogUtil.info("response:"+result);
				// Any status other than 200, or a null response, sends nothing.
				if (responseCode == HttpStatus.SC_OK) {
					JSONObject obj = new JSONObject(result);
					if(obj!=null){
						// These three use JSONObject.getString, which throws JSONException on a
						// missing key and leads to 2002, keeping any urls already assigned; the
						// next two go through JsonUtil.getString.
						ApiEndpoints.videosUrl = obj.getString("videos_url");
						ApiEndpoints.camerasUrl = obj.getString("cameras_url");
						ApiEndpoints.updateUserInfoUrl = obj.getString("password_url");
						ApiEndpoints.announcementsUrl = getString(obj, "announcements_url");
						ApiEndpoints.feedbacksUrl = getString(obj, "feedbacks_url");
						
						msg.what = 1010;
						LoginUser user = new LoginUser();
						parseChannels(obj, user);
						user.name = getString(obj, "name");
						user.passwordExpired = getBoolean(obj, "password_expired");
						msg.obj = user;
						
						// The message is sent half a second after parsing; an interrupt only cuts
						// the wait short, and the message still goes out.
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						handler.sendMessage(msg);
					}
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
	}

}
