package cn.quarovik.babyonline.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A spinner with a message while a request runs.
 */
public class LoadingDialog extends ProgressDialog {

	public LoadingDialog(Context context) {
		super(context);
	}

	public void showMessage(String message) {
		setMessage(message);
		show();
	}
}
