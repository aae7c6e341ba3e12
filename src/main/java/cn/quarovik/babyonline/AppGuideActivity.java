/*
 * On launch, a saved flag decides the path: when set, the splash layout is shown and
 * AppGuideStartThread is started with this activity; when absent, the flag is saved and a
 * three-page guide is built in a ViewPager. The last page's button gets GuideButtonListener, and
 * page changes go to AppGuidePageChangeListener; both are given this activity. startNextActivity
 * opens Login and closes this screen.
 */
package cn.quarovik.babyonline;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import java.util.ArrayList;

import cn.quarovik.babyonline.adapter.ViewPagerAdapter;
import cn.quarovik.babyonline.util.PrefsManager;

/**
 * Launcher: three guide pages the first time (the last page's button goes on), later a
 * one-second splash; then Login.
 */
public class AppGuideActivity extends Activity {
	/**
	 * The three dots are looked up only on the guide path; on the splash path they stay null.
	 */
	ImageView dot0;
	ImageView dot1;
	ImageView dot2;
	Handler handler = new Handler();
	AppGuideStartThread startThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		PrefsManager prefs = PrefsManager.init(this);
		if (prefs.getBoolean("app_guide_shown", false)) {
			setContentView(R.layout.splash);
			startThread = new AppGuideStartThread(this);
			startThread.start();
		} else {
			// The flag is saved before the guide is shown, so leaving the guide early still skips
			// it on the next launch.
			prefs.putBoolean("app_guide_shown", true);
			setContentView(R.layout.guide);
			initGuidePages();
		}
	}

	private void initGuidePages() {
		dot0 = (ImageView) findViewById(R.id.dot0);
		dot1 = (ImageView) findViewById(R.id.dot1);
		dot2 = (ImageView) findViewById(R.id.dot2);
		int[] colors = {R.color.guide_1, R.color.guide_2, R.color.guide_3};
		ArrayList<View> pages = new ArrayList<View>();
		for (int color : colors) {
			View page = getLayoutInflater().inflate(R.layout.guide_page, null);
			page.setBackgroundResource(color);
			pages.add(page);
		}
		// Index 2 is the last of the three pages, and only its button is made visible and given a
		// listener.
		View button = pages.get(2).findViewById(R.id.guide_btn);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new GuideButtonListener(this));
		ViewPager pager = (ViewPager) findViewById(R.id.guide_pager);
		pager.setAdapter(new ViewPagerAdapter(pages));
		pager.addOnPageChangeListener(new AppGuidePageChangeListener(this));
	}

	Intent getNextIntent() {
		return new Intent(this, Login.class);
	}

	void startNextActivity() {
		startActivity(getNextIntent());
		// finish removes this screen, so back from Login does not return to the guide or splash.
		finish();
	}
}
