/*
 * Binds one group's film records to grid cells, each showing a title, a record time and a poster
 * thumbnail. FilmGroupAdapter creates one of these on each child-row bind, passing the group's
 * records and its handler. Cell views are cached in a FilmViewHolder stored as the cell's tag.
 * Thumbnails load on the shared thread pool through LoadImageRunnable.
 */
package cn.quarovik.babyonline.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quarovik.babyonline.R;
import cn.quarovik.babyonline.model.RecordEntry;
import cn.quarovik.babyonline.network.LoadImageRunnable;
import cn.quarovik.babyonline.util.ThreadManager;

import java.util.List;

public class FilmListAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    /**
     * The records of one group, held as passed; null gives an empty grid.
     */
    private List<RecordEntry> films;

    private Handler handler;

    public FilmListAdapter(Context context, Handler handler, List<RecordEntry> films) {
        this.inflater = LayoutInflater.from(context);

        this.films = films;

        this.handler = handler;
    }

    /*
     * (non Javadoc)
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        return films == null ? 0 : films.size();
    }

    /*
     * (non Javadoc)
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        // For a valid position this returns the RecordEntry that FilmItemClickListener casts back.
        return films == null ? 0 : films.get(position);
    }

    /*
     * (non Javadoc)
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        // Ids are simply positions within this grid.
        return position;
    }

    /*
     * (non Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FilmViewHolder holder;

        if (convertView == null) {
            holder = new FilmViewHolder(this);

            // A cell is inflated only when there is no recycled view; otherwise its cached holder
            // is reused below.
            convertView = inflater.inflate(R.layout.grid_view_film_item, null);

            holder.titleView = (TextView) convertView.findViewById(R.id.title_tv);
            holder.dateView = (TextView) convertView.findViewById(R.id.date_tv);
            holder.imageView = (ImageView) convertView.findViewById(R.id.film_img);

            convertView.setTag(holder);
        } else {
            holder = (FilmViewHolder) convertView.getTag();
        }

        // Films is indexed without a null check; the grid asks only for positions below getCount.
        RecordEntry record = films.get(position);
        holder.titleView.setText(record.title);
        String time = record.getRecordTime();
        // A null record time shows a fixed placeholder text rather than leaving the date cell
        // empty.
        holder.dateView.setText(time == null ? "未知" : time);

        // A thumbnail is queued on the shared pool only when the record has a poster URL. A recycled
        // cell drops its old image, and the tag keeps a late load of another record's image out.
        holder.imageView.setImageDrawable(null);
        holder.imageView.setTag(record.posterUrl);
        if (null != record.posterUrl) {
            ThreadManager.getInstance().submitPooled(
                    new LoadImageRunnable(handler, holder.imageView, record.posterUrl));
        }

        return convertView;
    }
}
