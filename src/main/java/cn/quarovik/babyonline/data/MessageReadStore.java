package cn.quarovik.babyonline.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The local read state of the school's messages, kept by message id across app restarts.
 */
public class MessageReadStore {
	private static MessageReadStore instance;

	private final SharedPreferences store;

	private MessageReadStore(Context context) {
		store = context.getSharedPreferences("read_messages", Context.MODE_PRIVATE);
	}

	public static void init(Context context) {
		instance = new MessageReadStore(context);
	}

	public static MessageReadStore getInstance() {
		return instance;
	}

	public boolean isRead(int id) {
		return store.getBoolean(String.valueOf(id), false);
	}

	public void setRead(int id) {
		store.edit().putBoolean(String.valueOf(id), true).commit();
	}
}
