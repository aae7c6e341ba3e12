/*
 * Polls a live-stream url every two seconds until it yields a play_url or ten polls have run, then
 * sends a single result Message to the handler. pollCount steps by 2 per poll, so the bound of 20
 * allows ten polls, and setting it to 22 from run or cancel ends the loop. requestPlayUrl fills in
 * the shared Message and run sends it.
 */
package cn.quarovik.babyonline.network;

import static cn.quarovik.babyonline.util.JsonUtil.getString;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.HttpStatus;
import org.apache.oltu.oauth2.common.exception.OAuthSystemException;
import org.json.JSONObject;

import cn.quarovik.babyonline.model.AuthToken;
import cn.quarovik.babyonline.util.LogUtil;

public class GetLiveM3U8UrlRunnable implements Runnable {

	private Handler handler;
	private AuthToken account;
	private String url;
	
	/**
	 * Obtained once in the constructor; requestPlayUrl sets its what and obj across polls and run
	 * sends it.
	 */
	private Message msg;
	
	/**
	 * cancel writes this from the caller's thread while run reads and advances it, so an atomic
	 * keeps the loop's view current.
	 */
	private final AtomicInteger pollCount = new AtomicInteger(0);
	
	public GetLiveM3U8UrlRunnable(Handler handler, AuthToken account, String url) {
		this.handler = handler;
		this.account = account;
		this.url = url;
		
		msg = handler.obtainMessage();
	}
	
	/**
	 * Returns false only when a 200 body has no play_url, which keeps polling; every other
	 * outcome, including a null response or a caught OAuthSystemException, returns true and ends
	 * the loop.
	 */
	private boolean requestPlayUrl() {
		try {
			OAuthResponse response = NetworkClient.getInstance().request(account, url, "GET", null); 
			LogUtil.info("GetLiveM3U8UrlRunnable execute:" + response);
			if(response != null){
				int type = response.getErrorType();
				LogUtil.info("response:" + type);
				// run sends msg once polling ends.
				if(type == 3){
					msg.what = 1006;
					return true;
				}else if(type == 1){
					msg.what = 1003;
					return true;
				}
				
				int responseCode = response.getStatusCode();
				String result = response.getBody();
				LogUtil.info("responseCode:" + responseCode);
				LogUtil.info("response:" + result);
				
				if (responseCode == HttpStatus.SC_OK) {
					JSONObject obj =  new JSONObject(result);
					String playUrl = getString(obj, "play_url");
					if(playUrl == null){
						return false;
					}
					
					msg.what = 3004;
					msg.obj = playUrl;
				}else if(responseCode == HttpStatus.SC_LOCKED){
					msg.what = 3002;
				}
			}
		} catch (OAuthSystemException e) {
			e.printStackTrace();
		}
		
		return true;
	}
	
	/**
	 * 22 is past the loop bound and is not 20, so no 3005 is sent; it is only read at the loop
	 * checks, so a poll already past the top check still runs.
	 */
	public void cancel(){
		pollCount.set(22);
	}
	
	
	@Override
	public void run() {
		while(pollCount.get() < 20){
			LogUtil.info("GetLiveM3U8UrlRunnable thread num == " + pollCount);

			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			// Counted before the request, so the tenth poll brings it to 20: a false from that
			// poll leaves 20 and triggers 3005 below.
			pollCount.addAndGet(2);
			if(requestPlayUrl()){
				// 22 keeps the timeout check below from also firing when the tenth poll succeeds.
				pollCount.set(22);
				handler.sendMessage(msg);
			}
			
			if(pollCount.get() == 20){
				msg.what = 3005;
				handler.sendMessage(msg);
			}
		}

		LogUtil.info("GetLiveM3U8UrlRunnable end!");
	}

}
