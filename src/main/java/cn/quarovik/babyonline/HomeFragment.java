/*
 * Home screen fragment that lists cameras in a pull-to-refresh expandable list. The root view is
 * inflated and wired once, and then the camera list is requested on a background task through
 * ThreadManager. Results arrive as messages on HomeFragmentHandler, which fills the adapter and
 * expands every group. A pull-to-refresh goes through HomeRefreshListener and HomeRefreshTask back
 * into refreshCameras. Child taps open the live monitor with request code 2; one result code there
 * clears the stored token and sends the user to Login.
 */
package cn.quarovik.babyonline;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import cn.quarovik.babyonline.adapter.CameraListAdapter;
import cn.quarovik.babyonline.network.GetCamerasListRunnable;
import cn.quarovik.babyonline.util.LogUtil;
import cn.quarovik.babyonline.util.PrefsManager;
import cn.quarovik.babyonline.util.ThreadManager;
import cn.quarovik.babyonline.ui.PullToRefreshExpandableListView;

public class HomeFragment extends Fragment {
	private View rootView;
	PullToRefreshExpandableListView listView;

	CameraListAdapter adapter;
	private BabyOnlineApp app;
	ProgressBar progressBar;
	private int pageType = 3;
	/**
	 * Created when the fragment is constructed, so it is bound to that thread's looper. The same
	 * handler is shared by the listeners, the adapter and the background task.
	 */
	Handler handler = new HomeFragmentHandler(this);

	private void initViews() {
		app = (BabyOnlineApp) getActivity().getApplication();
		progressBar = (ProgressBar) rootView.findViewById(R.id.progressbar);
		listView = (PullToRefreshExpandableListView) rootView
				.findViewById(R.id.mListView);
		// The adapter receives the same handler that the load task and the refresh listener use.
		adapter = new CameraListAdapter(getActivity(), handler);
		listView.setAdapter(adapter);
		listView.setVerticalScrollBarEnabled(false);
		listView.setClickable(false);
		// Groups are expanded by the handler after each load; this listener keeps taps from
		// collapsing them again.
		listView.setOnGroupClickListener(new HomeGroupClickListener(this));
		listView.setOnRefreshListener(new HomeRefreshListener(this));
		listView.setMoveToFirstItemAfterRefresh(true);
		listView.setOnChildClickListener(new HomeChildClickListener(this));
		// Runs before any data has arrived: a visible progress bar is hidden and the list is shown
		// right away.
		hideProgress();
	}

	private void loadCameras() {
		// The task gets the app's current auth token and this fragment's handler. The handler's
		// case 1015 expects the camera groups as a List in msg.obj.
		GetCamerasListRunnable task = new GetCamerasListRunnable(handler,
				app.getAuthToken());
		ThreadManager.getInstance().submitSingle(task);
	}

	/**
	 * Entry point for HomeRefreshTask; a refresh sends exactly the same request as the first load.
	 */
	final void refreshCameras() {
		loadCameras();
	}

	final void hideProgress() {
		// Acts only while the bar is visible, so repeated calls do nothing. The list is made
		// visible in the same step.
		if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
			progressBar.setVisibility(View.INVISIBLE);
			listView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflation, wiring and the first load happen once per fragment instance. When the view is
		// recreated, the cached view is reused and the camera list is not fetched again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.home_fragment, null);
			initViews();
			loadCameras();
		}

		// a cached root view must be detached from its old parent before reuse
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		return rootView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.info("MyHomeFragment onActivityResult." + requestCode + " "
				+ resultCode);
		// returned from the live view after a login elsewhere
		if (requestCode == 2 && resultCode == 1) {
			// Writes null under the access-token preference before opening Login and finishing the
			// host activity.
			PrefsManager.init(getActivity()).putString(
					"app_access_token", null);

			Intent i = new Intent(getActivity(), Login.class);
			startActivity(i);
			getActivity().finish();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
}
