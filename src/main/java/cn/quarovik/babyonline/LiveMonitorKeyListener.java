/*
 * On the error dialog, the back key dismisses the dialog and closes the monitor, and returning
 * true consumes the key. Any other key returns false, so normal dialog handling continues.
 */
package cn.quarovik.babyonline;

import android.content.DialogInterface;
import android.view.KeyEvent;

class LiveMonitorKeyListener implements DialogInterface.OnKeyListener {
	final LiveMonitor monitor;

	LiveMonitorKeyListener(LiveMonitor monitor) {
		this.monitor = monitor;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dialog.dismiss();
			monitor.finish();
			return true;
		} else {
			return false; // 默认返回 false
		}

	}
}
