/*
 * Opens the live monitor for a tapped camera row, passing the camera's name and playlist URL with
 * request code 2, so HomeFragment.onActivityResult can react when the monitor returns.
 */
package cn.quarovik.babyonline;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import cn.quarovik.babyonline.model.CameraInfo;

class HomeChildClickListener implements ExpandableListView.OnChildClickListener {
	final HomeFragment fragment;

	HomeChildClickListener(HomeFragment h) {
		fragment = h;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		Intent i = new Intent(fragment.getActivity(), LiveMonitor.class);
		if (fragment.adapter != null) {
			// Finds the camera by group position and then child position in the adapter's current
			// groups; a null entry starts nothing.
			CameraInfo ci = fragment.adapter.getGroups().get(groupPosition).items.get(childPosition);
			if (ci != null) {
				i.putExtra("cameraName", ci.name);
				i.putExtra("playlists_url", ci.playlistsUrl);
				fragment.startActivityForResult(i, 2);
			}
		}

		return false;
	}

}
