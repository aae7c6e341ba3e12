/*
 * Keeps the three indicator dots of the guide screen in step with the ViewPager. When a page is
 * selected, its dot gets the page_now drawable and the other two get page.
 */
package cn.quarovik.babyonline;

import android.support.v4.view.ViewPager;

public class AppGuidePageChangeListener implements ViewPager.OnPageChangeListener {
    final AppGuideActivity activity;

    public AppGuidePageChangeListener(AppGuideActivity activity) {
        this.activity = activity;
    }

    /**
     * Scroll progress is ignored; only the final selection changes the dots.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Each case sets all three dots, so no earlier highlight is left behind. A position
        // outside 0 to 2 matches no case and leaves the dots as they were.
        switch (position) {
            case 0:
                activity.dot0.setImageDrawable(activity.getResources().getDrawable(R.drawable.page_now));
                activity.dot1.setImageDrawable(activity.getResources().getDrawable(R.drawable.page));
                activity.dot2.setImageDrawable(activity.getResources().getDrawable(R.drawable.page));
                break;
            case 1:
                activity.dot1.setImageDrawable(activity.getResources().getDrawable(R.drawable.page_now));
                activity.dot0.setImageDrawable(activity.getResources().getDrawable(R.drawable.page));
                activity.dot2.setImageDrawable(activity.getResources().getDrawable(R.drawable.page));
                break;
            case 2:
                activity.dot2.setImageDrawable(activity.getResources().getDrawable(R.drawable.page_now));
                activity.dot1.setImageDrawable(activity.getResources().getDrawable(R.drawable.page));
                activity.dot0.setImageDrawable(activity.getResources().getDrawable(R.drawable.page));
                break;
        }
    }

    /**
     * Changes in scroll state need no action here.
     */
    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
