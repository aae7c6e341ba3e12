package cn.quarovik.babyonline.model;

/**
 * A recorded film: title, media size, media URL and poster URL.
 */
public class RecordEntry {
	public String title;
	public int mediaSize;
	public String mediaUrl;
	public String posterUrl;
	private String recordTime;

	/**
	 * Keeps an ISO time such as "2026-11-20T09:30:00+08:00" as "2026-11-20 09:30"; null stays null.
	 */
	public void setRecordTime(String time) {
		recordTime = TimedItem.formatTime(time);
	}

	public String getRecordTime() {
		return recordTime;
	}
}
