/*
 * Handles the camera-list result and the network outcomes for HomeFragment. Code 1015 fills the
 * adapter and expands the groups, the error codes show a toast, and code 1006 sends the user to
 * Login. Every handled case except 1006 ends the list's refresh state so the list can be pulled
 * again.
 */
package cn.quarovik.babyonline;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import java.util.List;

import cn.quarovik.babyonline.util.AppUtils;

class HomeFragmentHandler extends Handler {
	final HomeFragment fragment;

	HomeFragmentHandler(HomeFragment f) {
		fragment = f;
	}

	@Override
	public void handleMessage(Message msg) {
		// Drops messages that arrive after the fragment is detached (getActivity() is null) or
		// while its activity is finishing. Every case touches views or starts activities.
		if (fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
			return;
		}

		switch (msg.what) {
		// camera list loaded
		case 1015: {
			if (fragment.progressBar != null
					&& fragment.progressBar.getVisibility() == View.VISIBLE) {
				fragment.progressBar.setVisibility(View.INVISIBLE);
			}
			List groups = (List) msg.obj;
			if (fragment.adapter != null) {
				fragment.adapter.setGroups(groups, false);
				// The loop runs over the groups just set. For example, three groups give
				// expandGroup(0), expandGroup(1) and expandGroup(2).
				for (int i = 0; i < fragment.adapter.getGroups().size(); i++) {
					fragment.listView.expandGroup(i);
				}
				fragment.adapter.notifyDataSetChanged();
			}

			fragment.listView.onRefreshComplete();
			break;
		}

		// request timed out
		case 2001:
			Toast.makeText(fragment.getActivity(), "网络请求超时！", Toast.LENGTH_SHORT)
					.show();
			fragment.hideProgress();
			fragment.listView.onRefreshComplete();
			break;

		// network error
		case 2002:
			AppUtils.showToast(fragment.getActivity(), "网络请求异常！");
			fragment.hideProgress();
			fragment.listView.onRefreshComplete();
			break;

		// unhandled response code
		case 2003:
			Toast.makeText(fragment.getActivity(), "网络请求响应码未处理！",
					Toast.LENGTH_SHORT).show();
			fragment.hideProgress();
			fragment.listView.onRefreshComplete();
			break;

		// client version too old
		case 1003:
			AppUtils.showToast(fragment.getActivity(), "客户端需要升级！");
			fragment.listView.onRefreshComplete();
			break;

		// account logged in on another device
		case 1006: {
			AppUtils.showToast(fragment.getActivity(), "帐号已在其它手机登陆，请重新登陆");
			// Opens Login and finishes the host activity; the refresh state is left as it is
			// because the screen is closing.
			Intent i = new Intent(fragment.getActivity(), Login.class);
			fragment.startActivity(i);
			fragment.getActivity().finish();
			break;
		}

		default:
			break;
		}
	}
}
