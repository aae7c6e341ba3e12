/*
 * Posts to the given url to request a playlist and reports the outcome to the handler. After
 * NetworkClient.request, with its single refresh-and-retry on 401, error types 3 and 1 map to 1006
 * and 1003. Status 201 sends the body's playlist_url with 3001, 423 sends 3002 and 404 sends 3003.
 */
package cn.quarovik.babyonline.network;

import static cn.quarovik.babyonline.util.JsonUtil.getString;

import android.os.Handler;
import android.os.Message;

import org.apache.http.HttpStatus;
import org.apache.oltu.oauth2.common.exception.OAuthSystemException;
import org.json.JSONObject;

import cn.quarovik.babyonline.model.AuthToken;
import cn.quarovik.babyonline.util.LogUtil;

public class GetPlaylistUrlRunnable implements Runnable {

	private Handler handler;
	private AuthToken account;
	private String url;

	public GetPlaylistUrlRunnable(Handler handler, AuthToken account, String url) {
		this.handler = handler;
		this.account = account;
		this.url = url;
	}

	/**
	 * Any other status, a null response or an OAuthSystemException ends the run with no message
	 * sent.
	 */
	@Override
	public void run() {
		Message msg = handler.obtainMessage();
		
		try {
			// The body is null, so sendRequest sets no request body for this POST.
			OAuthResponse response = NetworkClient.getInstance().request(account, url, "POST", null);

			LogUtil.info("GetPlaylistUrlRunnable execute:" + response);
			if(response != null){
				int type = response.getErrorType();
				LogUtil.info("response:" + type);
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
				LogUtil.info("responseCode:" + responseCode);
				LogUtil.info("response:" + result);
				
				if (responseCode == HttpStatus.SC_CREATED) {
					JSONObject obj =  new JSONObject(result);
					// playlistUrl may be null here, and 3001 is still sent.
					String playlistUrl = getString(obj, "playlist_url");

					msg.what = 3001;
					msg.obj = playlistUrl;
					handler.sendMessage(msg);
				}else if(responseCode == HttpStatus.SC_LOCKED){
					msg.what = 3002;
					handler.sendMessage(msg);
				}else if(responseCode == HttpStatus.SC_NOT_FOUND){
					msg.what = 3003;
					handler.sendMessage(msg);
				}
			}
		} catch (OAuthSystemException e) {
			e.printStackTrace();
		}
	}
}
