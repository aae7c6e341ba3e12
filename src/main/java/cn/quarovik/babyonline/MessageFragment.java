/*
 * Fragment that shows the message list. Its root view is inflated once and reused on later
 * onCreateView calls, being detached from any previous parent first. Pull-to-refresh and item
 * clicks go to separate listener classes, and loading runs in a GetMessagesListRunnable that
 * reports to MessageFragmentHandler. Each onCreateView registers a broadcast receiver for the
 * message action, and onDestroyView unregisters it. On resume, the list reloads if the main tab
 * activity has an update pending.
 */
package cn.quarovik.babyonline;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.quarovik.babyonline.adapter.MessageListAdapter;
import cn.quarovik.babyonline.network.GetMessagesListRunnable;
import cn.quarovik.babyonline.request.MessageListRequest;
import cn.quarovik.babyonline.ui.SingleLayoutListView;
import cn.quarovik.babyonline.util.LogUtil;
import cn.quarovik.babyonline.util.ThreadManager;

import com.avos.avoscloud.AVOSCloud;

public class MessageFragment extends Fragment {
	
	private BabyOnlineApp app;
	private View rootView;

	SingleLayoutListView listView;

	TextView noDataView;

	MessageListAdapter adapter;

	private MessageReceiver messageReceiver;

	/**
	 * The handler is created at field initialization, before any view exists. This lets initView
	 * hand it to the adapter and loadMessages hand it to its runnable.
	 */
	Handler handler = new MessageFragmentHandler(this);
	
    
	/**
	 * Cancels the notification with the given id and submits a request for it.
	 *
	 * @param msgId
	 *            notification id
	 */
	final void cancelNotification(int msgId) {
		// The notification service comes from AVOSCloud's application context, not from the
		// fragment's activity.
		NotificationManager notificationManager = (NotificationManager) AVOSCloud.applicationContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(msgId);
		
		MessageListRequest request = new MessageListRequest(0,
				msgId);
		ThreadManager.getInstance().submitSingle(request);
	}

	private void initView() {
		listView = (SingleLayoutListView) rootView
				.findViewById(R.id.mListView);
		noDataView = (TextView) rootView
				.findViewById(R.id.no_data_tv);
		adapter = new MessageListAdapter(getActivity(), handler);
		listView.setAdapter(adapter);
		listView.setVerticalScrollBarEnabled(false);
		listView.setClickable(false);

		listView.setOnRefreshListener(new MessageFragmentPullListener(this));

		// Click action
		listView.setOnItemClickListener(new MessageItemClickListener(this));

		listView.setMoveToFirstItemAfterRefresh(true);
	}

	// Loads the data when the main tab asks for it.
	final void loadMessages() {
		GetMessagesListRunnable request = new GetMessagesListRunnable(
				handler, app.getAuthToken());
		ThreadManager.getInstance().submitSingle(request);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtil.info("MessageFragment onCreateView");
		// The root view survives view recreation, so initView, app and the adapter are set up only
		// on the first call.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.message_fragment, null);
			app = (BabyOnlineApp) getActivity().getApplication();

			initView();
		}

		// A new receiver is registered on every call. onDestroyView() unregisters it, so each registration
		// must be matched by one unregistration.
		messageReceiver = new MessageReceiver(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.quarovik.babyonline.messagereceiver.action");
		getActivity().registerReceiver(
				messageReceiver, intentFilter);

		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			// The reused root view may still be attached to the previous container. Returning a
			// view that already has a parent would make adding it throw IllegalStateException.
			parent.removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Only request 4 with result 2 refreshes the adapter and asks the main tab to reload
		// messages, and any other result is ignored.
		case 4:
			if (resultCode == 2) {
				adapter.notifyDataSetChanged();

				MainTabActivity activity = MainTabActivity.getInstance();
				activity.loadMessages();
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtil.info("MessageFragment onresume");

		MainTabActivity activity = MainTabActivity.getInstance();
		// The pending flag is cleared after the load is submitted, so each pending update triggers
		// a single reload on resume.
		if (activity.isUpdatePending()) {
			loadMessages();
			activity.clearUpdatePending();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// This call undoes the registration made in onCreateView, keeping registrations and
		// unregistrations one to one.
		getActivity().unregisterReceiver(messageReceiver);
	}
}
