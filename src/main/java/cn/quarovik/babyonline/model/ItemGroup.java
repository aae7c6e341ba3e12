package cn.quarovik.babyonline.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One school's cameras (items) or films (records).
 */
public class ItemGroup {
	public String name;
	public int schoolId;
	public List<CameraInfo> items = new ArrayList<CameraInfo>();
	public List<RecordEntry> records = new ArrayList<RecordEntry>();
}
