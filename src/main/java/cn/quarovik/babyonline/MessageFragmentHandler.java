/*
 * Handles the message-list result and the network outcomes for MessageFragment. Code 1017 replaces
 * the adapter's messages and switches the empty-state view, the error codes show a toast, and code
 * 1006 sends the user to Login. Every handled case except 1006 completes the list's refresh state.
 * Messages that arrive without a live activity are ignored.
 */
package cn.quarovik.babyonline;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import java.util.List;

import cn.quarovik.babyonline.util.AppUtils;

class MessageFragmentHandler extends Handler {
	final MessageFragment fragment;

	MessageFragmentHandler(MessageFragment f) {
		fragment = f;
	}

	@Override
	public void handleMessage(Message msg) {
		if (fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
			return;
		}

		switch (msg.what) {
		// message list loaded
		case 1017: {
			List infos = (List) msg.obj;
			// A null or empty list shows the no-data view. The view is switched before the adapter
			// check, so it updates even when there is no adapter.
			if (infos != null && infos.size() != 0) {
				fragment.noDataView.setVisibility(View.INVISIBLE);
			} else {
				fragment.noDataView.setVisibility(View.VISIBLE);
			}

			if (fragment.adapter != null) {
				// The list is passed to the adapter as it is, null included.
				fragment.adapter.setMessages(infos);
				fragment.adapter.notifyDataSetChanged();
			}

			fragment.listView.onRefreshComplete();
			break;
		}

		// network error
		case 2002:
			Toast.makeText(fragment.getActivity(), "网络请求异常！", Toast.LENGTH_SHORT)
					.show();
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
