package cn.quarovik.babyonline.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.quarovik.babyonline.R;

/**
 * The update dialog: shows the download address, which the update button opens. In login mode
 * the update is required, so back and outside taps do not close it.
 */
public class UpdateDialog extends Dialog implements View.OnClickListener {
	private final String downloadUrl;
	private boolean loginMode;

	public UpdateDialog(Context context, int theme, String downloadUrl) {
		super(context, theme);
		this.downloadUrl = downloadUrl;
	}

	public void setLoginMode(boolean loginMode) {
		this.loginMode = loginMode;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_dialog);
		setCancelable(!loginMode);
		((TextView) findViewById(R.id.description_tv)).setText(downloadUrl);
		findViewById(R.id.update_btn).setOnClickListener(this);
		findViewById(R.id.cancel_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		dismiss();
		if (v.getId() == R.id.update_btn && downloadUrl != null) {
			getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
		}
	}
}
