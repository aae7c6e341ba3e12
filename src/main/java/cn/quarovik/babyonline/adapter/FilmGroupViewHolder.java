/*
 * Caches the name view of a film group header row.
 */
package cn.quarovik.babyonline.adapter;

import android.widget.TextView;

public class FilmGroupViewHolder {
	final FilmGroupAdapter adapter;
	TextView nameView;

	public FilmGroupViewHolder(FilmGroupAdapter adapter) {
		this.adapter = adapter;
	}

}
