/*
 * Delayed runnable that reaches the fragment through its listener and calls refreshCameras to send
 * a new camera-list request.
 */
package cn.quarovik.babyonline;

class HomeRefreshTask implements Runnable {
	final HomeRefreshListener listener;

	HomeRefreshTask(HomeRefreshListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		listener.fragment.refreshCameras();
	}
}
