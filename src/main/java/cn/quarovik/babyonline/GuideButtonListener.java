/*
 * Handles a tap on the guide screen by starting the activity's next intent and then finishing the
 * guide activity.
 */
package cn.quarovik.babyonline;

import android.view.View;

class GuideButtonListener implements View.OnClickListener {
	final AppGuideActivity activity;

	GuideButtonListener(AppGuideActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startActivity(activity.getNextIntent());
		activity.finish();
	}

}
