/*
 * Caches the GridView of a film group's single child row, kept as its tag.
 */
package cn.quarovik.babyonline.adapter;

import android.widget.GridView;

public class FilmGroupChildViewHolder {
	final FilmGroupAdapter adapter;
	GridView gridView;

	public FilmGroupChildViewHolder(FilmGroupAdapter adapter) {
		this.adapter = adapter;
	}
}
