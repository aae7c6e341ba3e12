/*
 * Holds the name view of a camera group header row, kept as the row's tag.
 */
package cn.quarovik.babyonline.adapter;

import android.widget.TextView;

public class CameraGroupViewHolder {
	final CameraListAdapter adapter;
	TextView nameView;

	public CameraGroupViewHolder(CameraListAdapter adapter) {
		this.adapter = adapter;
	}
}
