/*
 * Dismisses the dialog and finishes the main tab activity, whichever button was pressed.
 */
package cn.quarovik.babyonline;

import android.content.DialogInterface;

class MainTabDialogListener implements DialogInterface.OnClickListener {
	final MainTabActivity activity;
	
	MainTabDialogListener(MainTabActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.finish();
	}
}
