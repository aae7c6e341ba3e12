/*
 * Lists TimedItem messages, one row each, showing a title and content, an icon chosen by type, and
 * a badge shown only while the message is unread. Row views are inflated once and cached in a
 * MessageViewHolder stored as the row's tag. The list is stored by setMessages, and getCount and
 * getItem treat a null list as empty.
 */
package cn.quarovik.babyonline.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quarovik.babyonline.R;
import cn.quarovik.babyonline.model.TimedItem;
import cn.quarovik.babyonline.util.LogUtil;

import java.util.List;

public class MessageListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Null until setMessages runs; getCount then reports 0, so getView is never reached.
	 */
	private List<TimedItem> messages;

	public MessageListAdapter(Context context, Handler handler) {
		this.inflater = LayoutInflater.from(context);
	}

	public List<TimedItem> getMessages() {
		return messages;
	}

	public void setMessages(List<TimedItem> messages) {
		// The list is only stored here; the list view redraws after the adapter is notified.
		this.messages = messages;
	}

	@Override
	public int getCount() {
		return messages == null ? 0 : messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages == null ? null : messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MessageViewHolder holder;

		if (convertView == null) {
			holder = new MessageViewHolder(this);
			convertView = inflater.inflate(R.layout.message_item, null);
			holder.titleView = (TextView) convertView.findViewById(R.id.title_tv);
			holder.contentView = (TextView) convertView.findViewById(R.id.content_tv);
			holder.imageView = (ImageView) convertView.findViewById(R.id.img);
			holder.badgeView = (ImageView) convertView.findViewById(R.id.badge_img);

			convertView.setTag(holder);
		} else {
			holder = (MessageViewHolder) convertView.getTag();
		}

		// Messages is indexed directly; this is reached only for positions below getCount.
		TimedItem message = messages.get(position);
		holder.titleView.setText(message.title);
		// The second line shows the content; the icon is the notice one only when type is
		// exactly "Notice".
		holder.contentView.setText(message.content);

		// Calling equals on the literal means a null type falls through to the server icon without
		// a null dereference.
		if ("Notice".equals(message.type)) {
			holder.imageView.setImageResource(R.drawable.notice_msg);
		} else {
			holder.imageView.setImageResource(R.drawable.server_msg);
		}
		
		LogUtil.info("message adapter getview position " + position);
		// Both branches set visibility, so a recycled row from an unread message does not carry
		// its badge over to a read one.
		if (message.read) {
			holder.badgeView.setVisibility(View.GONE);
		} else {
			holder.badgeView.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

}
