/*
 * Turns a tap on a film grid cell into a launch of the playback screen, using the owning group
 * adapter's context.
 */
package cn.quarovik.babyonline.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import cn.quarovik.babyonline.PlayFilmActivity;
import cn.quarovik.babyonline.model.RecordEntry;
import cn.quarovik.babyonline.util.LogUtil;

/**
 * Opens PlayFilmActivity for a clicked grid cell, passing the record's media URL as "playlists_url"
 * plus its title.
 */
class FilmItemClickListener implements AdapterView.OnItemClickListener {
	final FilmGroupAdapter adapter;

	FilmItemClickListener(FilmGroupAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        // The intent is built with the adapter's context field, set in that adapter's constructor,
        // and started with the same context.
        Intent intent = new Intent(adapter.context, PlayFilmActivity.class);
        
        // The record comes from the grid's own adapter, FilmListAdapter, whose getItem returns the
        // RecordEntry at that position, so no group index is needed.
        RecordEntry record = (RecordEntry) parent.getItemAtPosition(position);
        
        LogUtil.info("media url:" + record.mediaUrl);

        intent.putExtra("playlists_url", record.mediaUrl);
        intent.putExtra("title", record.title);
        adapter.context.startActivity(intent);
    }

}
