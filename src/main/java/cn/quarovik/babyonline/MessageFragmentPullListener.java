/*
 * When the message list is pulled down, posts a PullDownTask with zero delay on the fragment's
 * handler. The reload then runs after the gesture callback returns.
 */
package cn.quarovik.babyonline;

import cn.quarovik.babyonline.ui.OnPullListener;

class MessageFragmentPullListener implements OnPullListener {
	final MessageFragment fragment;

	MessageFragmentPullListener(MessageFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onPullDown() {
		fragment.handler.postDelayed(new PullDownTask(this), 0);
	}

}
