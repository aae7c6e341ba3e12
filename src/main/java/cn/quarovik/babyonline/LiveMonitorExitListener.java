/*
 * Closes the live monitor screen whichever dialog button is pressed, because which is ignored.
 */
package cn.quarovik.babyonline;

import android.content.DialogInterface;

class LiveMonitorExitListener implements DialogInterface.OnClickListener {
	final LiveMonitor monitor;

	LiveMonitorExitListener(LiveMonitor monitor) {
		this.monitor = monitor;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		monitor.finish();
	}
}
