/*
 * Runnable posted when the message list is pulled down; it calls the fragment's loadMessages
 * through the listener it was built with.
 */
package cn.quarovik.babyonline;

class PullDownTask implements Runnable {
	final MessageFragmentPullListener listener;

	PullDownTask(MessageFragmentPullListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		listener.fragment.loadMessages();
	}
}
