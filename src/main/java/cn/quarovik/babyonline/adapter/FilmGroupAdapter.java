/*
 * Shows film records grouped under named headers. A group with records expands to exactly one
 * child row, which holds a grid of those records. On each bind, the child row's GridView gets a
 * new FilmListAdapter over the group's records. A FilmItemClickListener, set once per inflated
 * row, opens playback for a tapped cell. The listener reads the context field to start the
 * activity, and the handler is passed to each grid adapter for its thumbnail loads.
 */
package cn.quarovik.babyonline.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.GridView;
import android.widget.TextView;

import cn.quarovik.babyonline.R;
import cn.quarovik.babyonline.model.ItemGroup;

import java.util.List;

public class FilmGroupAdapter extends BaseExpandableListAdapter {

    Context context;

    /**
     * Groups as last passed to setGroups; a null list is treated as having no groups.
     */
    List<ItemGroup> groups;

    private LayoutInflater inflater;

    private Handler handler;

    public FilmGroupAdapter(Context context, Handler handler) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.handler = handler;
    }

    public List<ItemGroup> getGroups() {
        return groups;
    }

    /**
     * The list is only stored here, so the list view sees it only once the adapter is notified.
     */
    public void setGroups(List<ItemGroup> groups) {
        this.groups = groups;
    }

    /*
     * (non Javadoc)
     * @see android.widget.ExpandableListAdapter#getChild(int, int)
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the group's whole records list for any childPosition, since a group has at most
        // one child row; it returns null when groups or the group itself is null.
        return groups == null ? null : groups.get(groupPosition) == null ? null : groups
                .get(groupPosition).records;
    }

    /*
     * (non Javadoc)
     * @see android.widget.ExpandableListAdapter#getChildId(int, int)
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /*
     * (non Javadoc)
     * @see
     * android.widget.ExpandableListAdapter#getChildView(int, int, boolean,
     * android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {

        FilmGroupChildViewHolder holder;

        if (convertView == null) {
            holder = new FilmGroupChildViewHolder(this);

            convertView = inflater.inflate(R.layout.ex_child_film_item, null);

            holder.gridView = (GridView) convertView.findViewById(R.id.gridview);

            // Set only when a row is first inflated; a recycled row keeps this listener, which
            // works for any group because it reads the clicked record from the grid's own adapter.
            holder.gridView.setOnItemClickListener(new FilmItemClickListener(this));

            convertView.setTag(holder);
        } else {
            holder = (FilmGroupChildViewHolder) convertView.getTag();
        }

        // A new grid adapter is built on every bind, because a recycled row may last have shown
        // another group's records.
        holder.gridView.setAdapter(new FilmListAdapter(context, handler, groups.get(groupPosition).records));

        return convertView;
    }

    /*
     * (non Javadoc)
     * @see android.widget.ExpandableListAdapter#getChildrenCount(int)
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        int count = 0;

        if (null != groups) {
        	
            ItemGroup itemGroup = groups.get(groupPosition);
            
            if (null != itemGroup) {
            	
            	// The count is capped at one: a group with 7 records gives 1, while a group with
            	// no records, or a null group, gives 0.
            	if (itemGroup.records.size() >= 1) {
            		
                    count = 1;
                    
            	}
            }
        } else {
            count = 0;
        }

        return count;
    }

    /*
     * (non Javadoc)
     * @see android.widget.ExpandableListAdapter#getGroup(int)
     */
    @Override
    public Object getGroup(int groupPosition) {
        return groups == null ? null : groups.get(groupPosition);
    }

    /*
     * (non Javadoc)
     * @see android.widget.ExpandableListAdapter#getGroupCount()
     */
    @Override
    public int getGroupCount() {
        return groups == null ? 0 : groups.size();
    }

    /*
     * (non Javadoc)
     * @see android.widget.ExpandableListAdapter#getGroupId(int)
     */
    @Override
    public long getGroupId(int groupPosition) {
        // Ids are positions, and hasStableIds returns false.
        return groupPosition;
    }

    /*
     * (non Javadoc)
     * @see
     * android.widget.ExpandableListAdapter#getGroupView(int, boolean,
     * android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent) {
        FilmGroupViewHolder holder;

        if (convertView == null) {
            holder = new FilmGroupViewHolder(this);

            convertView = inflater.inflate(R.layout.ex_group_item, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.group_name_tv);

            convertView.setTag(holder);
        } else {
            holder = (FilmGroupViewHolder) convertView.getTag();
        }

        // Groups is indexed directly; this is reached only for positions below getGroupCount.
        String name = groups.get(groupPosition).name;

        holder.nameView.setText(name);

        return convertView;
    }

    /*
     * (non Javadoc)
     * @see android.widget.ExpandableListAdapter#hasStableIds()
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    /*
     * (non Javadoc)
     * @see
     * android.widget.ExpandableListAdapter#isChildSelectable(int, int)
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // The single grid row is selectable; cell taps are handled by the grid's own listener.
        return true;
    }

}
