/*
 * Runs the app's first two launches under Robolectric against a local back end and prints what
 * each screen shows. The first launch swipes the guide pager to its third page and clicks
 * whichever guide button is visible. The second launch waits for the activity's thread and a
 * one-second looper delay before following the activity it started. The server is stopped in the
 * finally block even when a step throws.
 */
package cn.quarovik.babyonline;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/**
 * Not a test: the README's start command. Starts the back-end stand-in, then starts the app from
 * its launcher intent as a phone would, twice (first start: guide pages; next start: the
 * one-second splash), follows each hop to Login and prints what the screens show.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // 3600 is the access-token lifetime in seconds, which is one hour. The server binds local
        // ports 80, 443 and 8000, so the run fails if any of them is taken.
        BackendServer server = BackendServer.start(3600);
        try {
            Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage("cn.quarovik.babyonline");
            AppGuideActivity first = Robolectric.buildActivity(AppGuideActivity.class, launcher).setup().get();
            ViewPager pager = (ViewPager) first.findViewById(R.id.guide_pager);
            System.out.println("== first start: " + pager.getAdapter().getCount() + " guide pages");
            // Pages are zero-based, so 2 is the third page. The loop below only searches the pages
            // the pager currently holds as child views.
            pager.setCurrentItem(2);
            print(pager);
            for (int i = 0; i < pager.getChildCount(); i++) {
                View button = pager.getChildAt(i).findViewById(R.id.guide_btn);
                if (button.getVisibility() == View.VISIBLE) {
                    button.performClick();
                }
            }
            show(first);

            AppGuideActivity next = Robolectric.buildActivity(AppGuideActivity.class, launcher).setup().get();
            System.out.println("== next start: splash");
            print(next.getWindow().getDecorView());
            // Polls every 10 ms and ends only once startThread reads null.
            while (next.startThread != null) {
                Thread.sleep(10);
            }
            // Advances the main looper's clock by one second and runs the messages that come due
            // in that time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            show(next);
        } finally {
            server.stop();
        }
    }

    /**
     * Takes the intent the given activity started, prints its short class name, then builds Login
     * from that intent and prints its views.
     */
    private static void show(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        System.out.println("== " + intent.getComponent().getShortClassName());
        print(Robolectric.buildActivity(Login.class, intent).setup().get().getWindow().getDecorView());
    }

    /**
     * Hidden views are skipped along with their whole subtree. EditText is tested before TextView
     * because it is a TextView subclass, so fields print their hint in brackets rather than their
     * text.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof EditText) {
            System.out.println("  [" + ((EditText) view).getHint() + "]");
        } else if (view instanceof TextView) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
