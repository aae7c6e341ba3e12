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
 * The update dialog: shows the version description; the update button opens it as the download
 * address. In login mode the update is required, so back and outside taps do not close it.
 */
public class ProfileDialog extends Dialog implements View.OnClickListener {
	private final String description;
	private boolean loginMode;

	public ProfileDialog(Context context, int theme, String description) {
		super(context, theme);
		this.description = description;
	}

	public void setLoginMode(boolean loginMode) {
		this.loginMode = loginMode;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_dialog);
		setCancelable(!loginMode);
		((TextView) findViewById(R.id.description_tv)).setText(description);
		findViewById(R.id.update_btn).setOnClickListener(this);
		findViewById(R.id.cancel_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		dismiss();
		if (v.getId() == R.id.update_btn && description != null) {
			getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(description)));
		}
	}
}
