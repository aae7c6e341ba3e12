/*
 * Adds nothing to AlertDialog.Builder except taking the context.
 */
package cn.quarovik.babyonline.dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The app's confirm dialogs.
 */
public class AlertDialogBuilder extends AlertDialog.Builder {

	public AlertDialogBuilder(Context context) {
		super(context);
	}
}
