package cn.quarovik.babyonline;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/**
 * Starts a fresh back-end stand-in for each test, and runs the main looper while the app's
 * worker threads talk to it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTestBase {
    protected BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = BackendServer.start(tokenTtlSeconds());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected int tokenTtlSeconds() {
        return 3600;
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Waits until the activity has started another one, and returns that intent. */
    protected static Intent waitForStart(Activity activity) throws Exception {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Fills in and sends the Login screen; returns it. */
    protected static Login logIn(String name, String password) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.usernameet, name);
        type(login, R.id.passwordet, password);
        login.findViewById(R.id.loginbtn).performClick();
        return login;
    }

    /** Logs in through the Login screen and opens the main tabs it starts. */
    protected static MainTabActivity mainTabs(String name, String password) throws Exception {
        return Robolectric.buildActivity(MainTabActivity.class, waitForStart(logIn(name, password))).setup().get();
    }

    /** A finger pulling the list down from its top. */
    protected static void pullDown(View list) {
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 400, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 400, 0));
    }

    protected static String toast() throws Exception {
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 40000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }
}
