/*
 * Caches the name, class, poster and status views of one camera row, stored as its tag.
 */
package cn.quarovik.babyonline.adapter;

import android.widget.ImageView;
import android.widget.TextView;

public class CameraViewHolder {
	final CameraListAdapter adapter;
	TextView nameView;
	TextView classView;
	ImageView imageView;
	TextView openView;

	public CameraViewHolder(CameraListAdapter adapter) {
		this.adapter = adapter;
	}
}
