/*
 * Caches the title, content, type icon and unread badge views of one message row.
 */
package cn.quarovik.babyonline.adapter;

import android.widget.ImageView;
import android.widget.TextView;

public class MessageViewHolder {
	final MessageListAdapter adapter;
	TextView titleView;
	TextView contentView;
	ImageView imageView;
	ImageView badgeView;

	public MessageViewHolder(MessageListAdapter adapter) {
		this.adapter = adapter;
	}
}
