package cn.quarovik.babyonline;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.quarovik.babyonline.ui.SlipButton;
import cn.quarovik.babyonline.util.PrefsManager;

/**
 * About: the installed version, the way to feedback, and the debug switch that ten quick taps on
 * the logo reveal. A re-login result (1) from feedback is passed on.
 */
public class BabyOnlineAbout extends Activity implements View.OnClickListener {
	PrefsManager prefs;
	int debugClickCount;
	Handler handler = new AboutHandler(this);
	private SlipButton debugButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about);
		prefs = PrefsManager.init(this);
		((TextView) findViewById(R.id.version_tv)).setText("版本 " + ((BabyOnlineApp) getApplication()).getCurrentVersion());
		debugButton = (SlipButton) findViewById(R.id.debug_sb);
		debugButton.setOnChangedListener(new AboutDebugModeListener(this));
		findViewById(R.id.logo_img).setOnClickListener(this);
		findViewById(R.id.feedback_rl).setOnClickListener(this);
	}

	/**
	 * Each tap restarts a half-second wait; when it ends, AboutHandler gets the taps counted so far.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.logo_img) {
			debugClickCount++;
			handler.removeMessages(101);
			handler.sendMessageDelayed(handler.obtainMessage(101, debugClickCount, 0), 500);
		} else {
			startActivityForResult(new Intent(this, FeedbackActivity.class), 1);
		}
	}

	final void enableDebugMode() {
		debugButton.setChecked(prefs.getBoolean("app_debug_mode", false));
		findViewById(R.id.debug_ll).setVisibility(View.VISIBLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 1) {
			setResult(1);
			finish();
		}
	}
}
