package cn.quarovik.babyonline.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches a film cell's subviews, stored as the cell's tag.
 */
public class FilmViewHolder {
	final FilmListAdapter adapter;
	TextView titleView;
	TextView dateView;
	ImageView imageView;

	public FilmViewHolder(FilmListAdapter adapter) {
		this.adapter = adapter;
	}
}
