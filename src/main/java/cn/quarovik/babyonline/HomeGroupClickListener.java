/*
 * Group-click listener for the home camera list. Returning true tells ExpandableListView the tap
 * was handled, which keeps open the groups the handler expanded.
 */
package cn.quarovik.babyonline;

import android.view.View;
import android.widget.ExpandableListView;

class HomeGroupClickListener implements ExpandableListView.OnGroupClickListener {
	final HomeFragment fragment;

	HomeGroupClickListener(HomeFragment h) {
		fragment = h;
	}

	// consume group clicks so groups never collapse
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		return true;
	}

}
