/*
 * Covers app start. The launcher intent opens AppGuideActivity, which on first run shows three
 * guide pages with a page-dot indicator and on later runs shows a splash that opens Login after
 * one second. A last test checks that Login refuses an empty field without any request reaching
 * the back end.
 */
package cn.quarovik.babyonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AppStartTest extends BackendTestBase {

    /**
     * Builds an explicit launcher intent, so the activity starts as it would from the home screen.
     */
    private AppGuideActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("cn.quarovik.babyonline", AppGuideActivity.class.getName());
        return Robolectric.buildActivity(AppGuideActivity.class, intent).setup().get();
    }

    /**
     * Reads which drawable resource the dot was set from, which tells the current-page dot from
     * the others.
     */
    private static int dot(ImageView dot) {
        return shadowOf(dot.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void firstRunShowsGuidePagesThenLogin() {
        AppGuideActivity guide = launch();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(R.drawable.page_now, dot(guide.dot0));

        pager.setCurrentItem(1);
        assertEquals(R.drawable.page, dot(guide.dot0));
        assertEquals(R.drawable.page_now, dot(guide.dot1));
        pager.setCurrentItem(2);
        assertEquals(R.drawable.page_now, dot(guide.dot2));
        assertEquals(R.drawable.page, dot(guide.dot1));

        // Guide buttons on other pages are hidden, so only the visible one is clicked; that click
        // must start Login and finish the guide.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View button = pager.getChildAt(i).findViewById(R.id.guide_btn);
            if (button.getVisibility() == View.VISIBLE) {
                button.performClick();
            }
        }
        assertEquals(Login.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void laterRunShowsSplashForOneSecondThenLogin() throws Exception {
        // The first launch is finished at once, so the second launch runs as a later run and takes
        // the splash path.
        launch().finish();
        final AppGuideActivity splash = launch();
        // Waits until the startThread field is null; no activity may start before the main
        // looper's clock moves one second.
        waitFor(() -> splash.startThread == null);
        assertNull(shadowOf(splash).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Login.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void emptyNameOrPasswordIsRefusedWithoutRequest() throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.usernameet)).setText("zhangsan");
        ((EditText) login.findViewById(R.id.passwordet)).setText("");
        login.findViewById(R.id.loginbtn).performClick();
        // The sleep gives any background request time to reach the server, so the log check below
        // means something.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("用户名或密码不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(server.log().toString().contains("/oauth/token"));
    }
}
