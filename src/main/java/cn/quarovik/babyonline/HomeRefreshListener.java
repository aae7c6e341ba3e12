/*
 * Answers a pull-to-refresh by posting a HomeRefreshTask on the fragment's handler, so the camera
 * reload starts 2.5 seconds later.
 */
package cn.quarovik.babyonline;

import cn.quarovik.babyonline.ui.OnRefreshListener;

class HomeRefreshListener implements OnRefreshListener {
	final HomeFragment fragment;

	HomeRefreshListener(HomeFragment f) {
		fragment = f;
	}

	@Override
	public void onRefresh() {
		fragment.handler.postDelayed(new HomeRefreshTask(this), 2500);
	}

}
