package cn.quarovik.babyonline.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One school's cameras (items) or films (records); count holds the school id.
 */
public class ItemGroup {
	public String name;
	public int count;
	public List<CameraInfo> items = new ArrayList<CameraInfo>();
	public List<RecordEntry> records = new ArrayList<RecordEntry>();
}
