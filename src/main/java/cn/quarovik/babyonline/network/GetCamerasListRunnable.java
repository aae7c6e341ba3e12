/*
 * Loads the camera list through NetworkClient's OAuth request and groups the cameras by school
 * before handing them to the handler. parseSchools walks the JSON array once, and parseSchool
 * finds or creates an ItemGroup for each school id. The map is used for lookup and the list keeps
 * first-appearance order. Each camera's CameraInfo is appended to its school's group. A 200 reply
 * sends the grouped list with 1015, error types 3 and 1 send 1006 and 1003, and JSON or OAuth
 * failures send 2002.
 */
package cn.quarovik.babyonline.network;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.oltu.oauth2.common.exception.OAuthSystemException;

import cn.quarovik.babyonline.model.AuthToken;
import cn.quarovik.babyonline.model.CameraInfo;
import cn.quarovik.babyonline.model.ItemGroup;
import cn.quarovik.babyonline.util.JsonUtil;
import cn.quarovik.babyonline.util.LogUtil;

public class GetCamerasListRunnable implements Runnable {
	private Handler handler;
	private AuthToken account;
	private String logTag = "GetCamerasListRunnable";

	public GetCamerasListRunnable(Handler handler, AuthToken account) {
		this.handler = handler;
		this.account = account;
	}

	/**
	 * all and list are shared across the whole parse. A school seen again returns its existing
	 * group, and the group's name is overwritten with the later camera's value.
	 */
	private ItemGroup parseSchool(org.json.JSONObject cameraJSon, HashMap<Integer, ItemGroup> all, List<ItemGroup> list)
			throws org.json.JSONException {

		org.json.JSONObject schoolObj = cameraJSon.getJSONObject("school");
		int id = schoolObj.getInt("id");

		ItemGroup group = all.get(id);
		if (group == null) {
			group = new ItemGroup();
			all.put(id, group);
			list.add(group);
		}
		group.name = JsonUtil.getString(schoolObj, "name");
		group.schoolId = id;

		return group;
	}

	/**
	 * A null result gives null, and an empty array gives an empty list. An org.json.JSONException from any camera
	 * aborts the whole parse, and run then sends 2002.
	 */
	private List<ItemGroup> parseSchools(String result) throws org.json.JSONException {
		if (result != null) {
			HashMap<Integer, ItemGroup> all = new HashMap<Integer, ItemGroup>();
			// For cameras A (school 1), B (school 2) and C (school 1), the result is two groups:
			// school 1 holding A then C, followed by school 2 holding B.
			org.json.JSONArray camerasJSon = new org.json.JSONArray(result);
			List<ItemGroup> list = null;
			if (camerasJSon != null) {
				list = new ArrayList<ItemGroup>();
				int count = camerasJSon.length();
				for (int index = 0; index < count; ++index) {
					org.json.JSONObject itemJson = camerasJSon.getJSONObject(index);
					ItemGroup group = parseSchool(itemJson, all, list);
					CameraInfo item = new CameraInfo();
					parseClazz(itemJson, item);
					item.name = JsonUtil.getString(itemJson, "name");
					item.posterUrl = JsonUtil.getString(itemJson, "poster_url");
					item.playlistsUrl = JsonUtil.getString(itemJson, "playlists_url");
					item.opening = JsonUtil.getBoolean(itemJson, "opening");
					item.state = JsonUtil.getString(itemJson, "state");
					item.stateText = JsonUtil.getString(itemJson, "state_text");
					group.items.add(item);
				}
			}
			return list;
		}
		return null;
	}

	/**
	 * Missing clazz or graduation data does not end the parse. All three class fields are set to
	 * empty strings, even ones already assigned before the failure, so one camera without a class
	 * still keeps the rest of the list.
	 */
	private void parseClazz(org.json.JSONObject json, CameraInfo item) {
		try {
			org.json.JSONObject clazzJson = json.getJSONObject("clazz");
			item.clazzFullName = clazzJson.getString("fullname");
			item.clazzName = clazzJson.getString("name");

			org.json.JSONObject graduation = clazzJson.getJSONObject("graduation");
			item.graduationFullName = graduation.getString("fullname");
		} catch (org.json.JSONException e) {
			item.clazzName = "";
			item.clazzFullName = "";
			item.graduationFullName = "";
		}
	}

	@Override
	public void run() {
		Message msg = handler.obtainMessage();
		try {
			// A GET carries no body, so null is passed.
			OAuthResponse response = NetworkClient.getInstance().request(account, ApiEndpoints.camerasUrl, "GET", null);
			if (response != null) {

				int errorType = response.getErrorType();
				if (errorType == 3) {
					msg.what = 1006;
					handler.sendMessage(msg);
					return;
				} else if (errorType == 1) {
					msg.what = 1003;
					handler.sendMessage(msg);
					return;
				}

				int responseCode = response.getStatusCode();
				String result = response.getBody();
				LogUtil.info("response:" + result);
				if (responseCode == HttpStatus.SC_OK) {
					msg.obj = parseSchools(result);
					msg.what = 1015;
					handler.sendMessage(msg);
				}
			}
		} catch (org.json.JSONException e) {
			// A JSON error in any single camera discards the whole list, and only 2002 reaches the
			// handler.
			msg.what = 2002;
			handler.sendMessage(msg);
			e.printStackTrace();
		} catch (OAuthSystemException e) {
			msg.what = 2002;
			handler.sendMessage(msg);
			e.printStackTrace();
		}
		Log.i(logTag, "GetCamerasListRunnable run end. ");
	}
}
