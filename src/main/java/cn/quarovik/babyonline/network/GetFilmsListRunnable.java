/*
 * Fetches the films list from ApiEndpoints.videosUrl, which GetUserInfoRunnable assigns, and
 * reports to the handler through one Message. The call goes through NetworkClient.request, which
 * may refresh the account's tokens after a 401 and retry once. A 200 body is parsed as a JSON
 * array of film entries and grouped into ItemGroup objects by school id. The list is sent as obj
 * with what 1016. Error types 3 and 1 become 1006 and 1003, and an OAuthSystemException becomes
 * 2002.
 */
package cn.quarovik.babyonline.network;

import static cn.quarovik.babyonline.util.JsonUtil.getInt;
import static cn.quarovik.babyonline.util.JsonUtil.getString;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.oltu.oauth2.common.exception.OAuthSystemException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.quarovik.babyonline.model.AuthToken;
import cn.quarovik.babyonline.model.ItemGroup;
import cn.quarovik.babyonline.model.RecordEntry;
import cn.quarovik.babyonline.util.LogUtil;

public class GetFilmsListRunnable implements Runnable {

	private Handler handler;
	/**
	 * Passed to NetworkClient.request, which can overwrite its access and refresh tokens during a
	 * refresh.
	 */
	private AuthToken account;

	public GetFilmsListRunnable(Handler handler, AuthToken account) {
		this.handler = handler;
		this.account = account;
	}
	
	/**
	 * Reuses the group already mapped to the entry's school id, or creates one and appends it to
	 * schoolList so the list keeps first-seen order; name is reassigned on every call, so the last
	 * entry seen for a school sets its name.
	 */
	private ItemGroup parseSchool(JSONObject obj, HashMap<Integer, ItemGroup> schools, List<ItemGroup> schoolList) {
		JSONObject school = obj.getJSONObject("school");
		int schoolId = school.getInt("id");
		ItemGroup group = schools.get(schoolId);
		if(group == null){
			group = new ItemGroup();
			schools.put(schoolId, group);
			schoolList.add(group);
		}
		
		group.name = getString(school, "name");
		group.schoolId = schoolId;

		return group;
	}
	
	/**
	 * Returns null when the body is null or the JSONArray constructor throws JSONException. Returns an empty list
	 * when there are no entries. For example, entries with school ids 7, 3, 7 give two groups in
	 * the order [7, 3], and group 7 holds two records.
	 */
	private List<ItemGroup> parseFilms(String response) {
		List<ItemGroup> schoolList = null;
		if(response != null){
			HashMap<Integer, ItemGroup> schools = new HashMap<Integer, ItemGroup>();
			JSONArray array = null;
			try {
				array = new JSONArray(response);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
			if(array !=null){
				schoolList = new ArrayList<ItemGroup>();
				int count = array.length();
				
				for(int i=0; i<count; ++i){
					JSONObject obj = array.getJSONObject(i);
					// The group must be resolved before the record is added, so repeated school
					// ids land in one group.
					ItemGroup group = parseSchool(obj, schools, schoolList);
					RecordEntry entry = new RecordEntry();
					entry.title = getString(obj, "name");
					entry.setRecordTime(getString(obj, "record_at"));
					entry.mediaSize = getInt(obj, "media_size");
					entry.mediaUrl = getString(obj, "media_url");
					entry.posterUrl = getString(obj, "poster_url");
					
					group.records.add(entry);
				}
			}
		}
		return schoolList;
	}
	
	/**
	 * Non-200 status codes and a null response end the run without sending any message.
	 */
	@Override
	public void run() {
		Message msg = handler.obtainMessage();
		try {
			OAuthResponse response = NetworkClient.getInstance().request(account, ApiEndpoints.videosUrl, "GET", null); 

			if(response != null){
				int type = response.getErrorType();
				// Error types are checked before the status code, and each sends its code and
				// returns without parsing.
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
				LogUtil.info("response:" + result+"\nresponseCode:"+responseCode);
				if (responseCode == HttpStatus.SC_OK) {
					// parseFilms can return null here, and that null is still sent as obj with
					// 1016.
					List<ItemGroup> schoolList = parseFilms(result);
					
					msg.obj = schoolList;
					msg.what = 1016;
					handler.sendMessage(msg);
				}
			}
		} catch (OAuthSystemException e) {
			msg.what = 2002;
			handler.sendMessage(msg);
			e.printStackTrace();
		}

		LogUtil.info("GetFilmsListRunnable run end. ");
	}
}
