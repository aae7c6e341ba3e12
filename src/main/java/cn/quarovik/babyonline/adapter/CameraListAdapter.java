/*
 * Feeds an expandable list of camera groups: each ItemGroup becomes a header row showing its name,
 * and its items become CameraInfo child rows. Rows are inflated once and their views cached in
 * holder objects stored as the row's tag, so a recycled row skips the view lookups. Child rows
 * queue poster loads on the shared thread pool through LoadImageRunnable, using the handler given
 * at construction. The groups list is reached through getGroups and setGroups; the count and
 * getter methods treat a null list as empty, while the two view methods index it directly.
 */
package cn.quarovik.babyonline.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quarovik.babyonline.R;
import cn.quarovik.babyonline.model.CameraInfo;
import cn.quarovik.babyonline.model.ItemGroup;
import cn.quarovik.babyonline.network.LoadImageRunnable;
import cn.quarovik.babyonline.util.AppUtils;
import cn.quarovik.babyonline.util.LogUtil;
import cn.quarovik.babyonline.util.ThreadManager;

import java.util.List;

public class CameraListAdapter extends BaseExpandableListAdapter {

	private LayoutInflater inflater;
	/**
	 * Held as passed to setGroups and null until then, so callers and the adapter see the same
	 * list object.
	 */
	List<ItemGroup> groups;

	private Handler handler;

	private int openColor;
	private int grayColor;

	public CameraListAdapter(Context context, Handler handler) {
		this.inflater = LayoutInflater.from(context);
		this.handler = handler;

		// Both status colors are looked up once here, so binding a child row needs no resource
		// lookup.
		openColor = context.getResources().getColor(R.color.text_open_blue);
		grayColor = context.getResources().getColor(R.color.text_gray);
	}

	public List<ItemGroup> getGroups() {
		return groups;
	}

	/**
	 * With notify false, the list is swapped without telling the list view; it shows the new data
	 * only after notifyDataSetChanged is called.
	 */
	public void setGroups(List<ItemGroup> groups, boolean notify) {
		this.groups = groups;
		if (notify) {
			notifyDataSetChanged();
		}
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groups == null ? null : groups.get(groupPosition).items.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are positions within the group, and hasStableIds returns false, so the list view
		// does not rely on an id staying with an item.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		CameraViewHolder holder;

		if (convertView == null) {
			holder = new CameraViewHolder(this);

			convertView = inflater.inflate(R.layout.ex_child_camera_item, null);

			holder.nameView = (TextView) convertView.findViewById(R.id.camera_tv);
			holder.classView = (TextView) convertView.findViewById(R.id.class_tv);
			holder.imageView = (ImageView) convertView.findViewById(R.id.class_img);
			holder.openView = (TextView) convertView.findViewById(R.id.open_tv);

			// Storing the holder as the tag lets the else branch reuse the cached views when the
			// list view passes back a recycled row.
			convertView.setTag(holder);
		} else {
			holder = (CameraViewHolder) convertView.getTag();
		}

		LogUtil.info("getChildView" + childPosition + isLastChild);
		// Unlike getChildrenCount, this does not check groups for null; the list view asks only
		// for children the count reported.
		CameraInfo info = groups.get(groupPosition).items.get(childPosition);

		// Rows without an image URL never queue a load; the others load on the shared pool via the
		// handler. A recycled row drops its old image, and the tag keeps a late load of another
		// camera's image out of it.
		holder.imageView.setImageDrawable(null);
		holder.imageView.setTag(info.posterUrl);
		if (null != info.posterUrl) {
			ThreadManager.getInstance().submitPooled(new LoadImageRunnable(handler, holder.imageView, info.posterUrl));
		}

		holder.nameView.setText(info.name);
		holder.classView.setText(info.clazzName);
		// An empty status clears the open label.
		if (!AppUtils.isEmpty(info.stateText)) {

			if ("上线".equals(info.stateText)) {
				// When stateText equals the checked literal, opening picks between the two fixed
				// labels: for example, opening true gives the first label in openColor, and
				// opening false gives the second in gray.
				if (info.opening) {
					holder.openView.setText("已开放");
					holder.openView.setTextColor(openColor);

				} else {

					holder.openView.setText("未开放");
					holder.openView.setTextColor(grayColor);

				}
			} else {
				// Any other non-empty state is shown as it is, in gray.
				holder.openView.setText(info.stateText);
				holder.openView.setTextColor(grayColor);
			}

		} else {
			holder.openView.setText("");
		}

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each element of the group's items list is one child row, so a group with 3 items gives 3
		// rows; a null groups list gives 0.
		return groups == null ? 0 : groups.get(groupPosition).items.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups == null ? null : groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups == null ? 0 : groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		CameraGroupViewHolder holder;

		if (convertView == null) {
			holder = new CameraGroupViewHolder(this);

			convertView = inflater.inflate(R.layout.ex_group_item, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.group_name_tv);

			convertView.setTag(holder);
		} else {
			holder = (CameraGroupViewHolder) convertView.getTag();
		}

		ItemGroup group = groups.get(groupPosition);
		// Like getChildView, this indexes groups directly and is reached only for positions below
		// getGroupCount.
		holder.nameView.setText(group.name);

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child row accepts clicks, whatever its state.
		return true;
	}

}
