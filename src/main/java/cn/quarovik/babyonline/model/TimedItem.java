package cn.quarovik.babyonline.model;

import java.io.Serializable;

/**
 * A school message; read is its local read state.
 */
public class TimedItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public int id;
	public String title;
	public String url;
	public String type;
	public String content;
	public boolean read;
	public String createTime;

	public void setCreateTime(String time) {
		createTime = formatTime(time);
	}

	/**
	 * "2026-12-01T08:00:00+08:00" gives "2026-12-01 08:00", in the time's own offset. Null gives
	 * null, and a time in another form is kept as it is.
	 */
	static String formatTime(String time) {
		if (time == null || !time.matches("\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}.*")) {
			return time;
		}
		return time.substring(0, 10) + " " + time.substring(11, 16);
	}
}
