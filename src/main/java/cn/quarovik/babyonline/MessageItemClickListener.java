/*
 * Opens details for a tapped message with request code 4, first marking an unread message as read
 * and cancelling its notification.
 */
package cn.quarovik.babyonline;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import cn.quarovik.babyonline.model.TimedItem;
import cn.quarovik.babyonline.util.LogUtil;

class MessageItemClickListener implements AdapterView.OnItemClickListener {
	final MessageFragment fragment;

	MessageItemClickListener(MessageFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		LogUtil.info("click position:" + position);

		// the list has a header row, so item positions start at 1
		TimedItem info = fragment.adapter.getMessages().get(position - 1);
		// Only an unread message is flagged and has its notification cancelled by id, so reopening
		// a message does neither again.
		if (!info.read) {
			info.read = true;
			fragment.cancelNotification(info.id);
		}

		Intent i = new Intent(fragment.getActivity(),
				MessageDetails.class);
		// The message object itself goes into the extra, so TimedItem must be Serializable or
		// Parcelable for this call to compile.
		i.putExtra("message_details", info);
		fragment.startActivityForResult(i, 4);
	}

}
