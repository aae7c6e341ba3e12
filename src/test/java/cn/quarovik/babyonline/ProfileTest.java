/*
 * Covers the profile tab's screens against the test backend: password change, About, the debug
 * switch and feedback. open switches to tab 3, clicks a row in the tab content and returns the
 * intent that click started, and build turns that intent into a set-up activity. Checks read
 * toasts, the server's stored parents and feedback data, and the app's stored settings. A revoked
 * session is made by logging in again on a new AuthToken, after which result codes are fed back up
 * the chain of screens by hand.
 */
package cn.quarovik.babyonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.quarovik.babyonline.model.AuthToken;
import cn.quarovik.babyonline.network.ApiEndpoints;
import cn.quarovik.babyonline.network.NetworkClient;
import cn.quarovik.babyonline.util.PrefsManager;

public class ProfileTest extends BackendTestBase {

    private static BabyOnlineApp app() {
        return (BabyOnlineApp) RuntimeEnvironment.getApplication();
    }

    private static Intent open(MainTabActivity tabs, int id) {
        ((TabHost) tabs.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        // The tab content exists only after the switch has been processed on the main looper, so
        // the idle must come before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        tabs.findViewById(R.id.realtabcontent).findViewById(id).performClick();
        return shadowOf(tabs).getNextStartedActivity();
    }

    private static <T extends Activity> T build(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void submitPassword(EditPassword edit, String current, String next) {
        type(edit, R.id.current_password_et, current);
        type(edit, R.id.new_password_et, next);
        // The new and confirm fields get the same value, so only the current password can make the
        // request fail.
        type(edit, R.id.confirm_password_et, next);
        edit.findViewById(R.id.submit_btn).performClick();
    }

    private static void idleFor(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void changePasswordFromProfileRefusesAWrongCurrentOneThenChangesIt() throws Exception {
        MainTabActivity tabs = mainTabs("zhangsan", "123456");
        EditPassword edit = build(EditPassword.class, open(tabs, R.id.change_password_rl));
        submitPassword(edit, "wrong", "abcdef");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("密码修改失败\n旧密码不正确", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());

        submitPassword(edit, "123456", "abcdef");
        waitFor(edit::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        // A new token with the app's id and secret logs in with the new password. login returning
        // null while filling accessToken shows the server accepted it.
        AuthToken fresh = new AuthToken(app().getAuthToken().appId, app().getAuthToken().appSecret);
        assertNull(NetworkClient.getInstance().login(fresh, "zhangsan", "abcdef"));
        assertNotNull(fresh.accessToken);
    }

    @Test
    public void forcedPasswordChangeAfterLoginKeepsTheMainTabs() throws Exception {
        MainTabActivity tabs = mainTabs("lisi", "654321");
        // Logging in to this account starts the password screen right after the tabs.
        Intent intent = shadowOf(tabs).getNextStartedActivity();
        EditPassword edit = build(EditPassword.class, intent);
        submitPassword(edit, "654321", "abcdef");
        waitFor(edit::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        // The second parent in the server data is the account just changed: its password is
        // replaced and its expired flag cleared.
        JSONObject lisi = server.data().getJSONArray("parents").getJSONObject(1);
        assertEquals("abcdef", lisi.getString("password"));
        assertFalse(lisi.getBoolean("password_expired"));

        // Handing the password screen's result back leaves the tabs open and starts nothing else.
        shadowOf(tabs).receiveResult(intent, shadowOf(edit).getResultCode(), null);
        assertFalse(tabs.isFinishing());
        assertNull(shadowOf(tabs).getNextStartedActivity());
    }

    @Test
    public void tenQuickTapsShowTheDebugSwitchWhichPicksTheDemoServerForTheNextStart() throws Exception {
        MainTabActivity tabs = mainTabs("zhangsan", "123456");
        BabyOnlineAbout about = build(BabyOnlineAbout.class, open(tabs, R.id.about_rl));
        assertEquals("版本 1.0.0", ((TextView) about.findViewById(R.id.version_tv)).getText().toString());
        View logo = about.findViewById(R.id.logo_img);
        View debugRow = about.findViewById(R.id.debug_ll);
        // Two bursts of five taps with 600 ms between them leave the row hidden, so the taps must
        // come in one quick burst. Ten taps in a row reveal it.
        for (int i = 0; i < 5; i++) logo.performClick();
        idleFor(600);
        for (int i = 0; i < 5; i++) logo.performClick();
        idleFor(600);
        assertEquals(View.GONE, debugRow.getVisibility());
        for (int i = 0; i < 10; i++) logo.performClick();
        idleFor(600);
        assertEquals(View.VISIBLE, debugRow.getVisibility());

        about.findViewById(R.id.debug_sb).performClick();
        // Turning the switch on stores the debug flag and removes the stored access token.
        PrefsManager prefs = PrefsManager.init(about);
        assertTrue(prefs.getBoolean("app_debug_mode", false));
        assertNull(prefs.getString("app_access_token", null));

        // the next start: a new application object on the same stored settings
        new BabyOnlineApp() {
            {
                attachBaseContext(app().getBaseContext());
            }
        }.onCreate();
        waitForStart(logIn("zhangsan", "123456"));
        // After that start and a login, the camera endpoint points at the demo host.
        assertTrue(ApiEndpoints.camerasUrl.startsWith("http://api.demo.dev.example/"));
    }

    @Test
    public void feedbackFromAboutIsPostedAndAnEmptyOneIsRefused() throws Exception {
        MainTabActivity tabs = mainTabs("zhangsan", "123456");
        BabyOnlineAbout about = build(BabyOnlineAbout.class, open(tabs, R.id.about_rl));
        about.findViewById(R.id.feedback_rl).performClick();
        FeedbackActivity feedback = build(FeedbackActivity.class, shadowOf(about).getNextStartedActivity());
        type(feedback, R.id.title_et, "建议");
        // Feedback with a title but no content is refused by the server with 422. The screen
        // closes its loading dialog but stays open.
        feedback.findViewById(R.id.submit_btn).performClick();
        waitFor(() -> !feedback.loadingDialog.isShowing());
        assertTrue(server.log().contains("POST /feedbacks -> 422"));
        assertFalse(feedback.isFinishing());

        type(feedback, R.id.content_et, "希望增加回放");
        feedback.findViewById(R.id.submit_btn).performClick();
        waitFor(feedback::isFinishing);
        assertEquals("意见反馈提交成功！", ShadowToast.getTextOfLatestToast());
        // The server stores the feedback together with the account login, the title and the
        // content.
        JSONObject saved = server.data().getJSONArray("feedbacks").getJSONObject(0);
        assertEquals("zhangsan", saved.getString("login"));
        assertEquals("建议", saved.getString("title"));
        assertEquals("希望增加回放", saved.getString("content"));
    }

    @Test
    public void aRevokedTokenInPasswordOrFeedbackSendsProfileToLogin() throws Exception {
        MainTabActivity tabs = mainTabs("zhangsan", "123456");
        EditPassword edit = build(EditPassword.class, open(tabs, R.id.change_password_rl));
        Intent aboutIntent = open(tabs, R.id.about_rl);
        BabyOnlineAbout about = build(BabyOnlineAbout.class, aboutIntent);
        about.findViewById(R.id.feedback_rl).performClick();
        Intent feedbackIntent = shadowOf(about).getNextStartedActivity();
        FeedbackActivity feedback = build(FeedbackActivity.class, feedbackIntent);
        // Logging in again after every screen is already open revokes the app's token, so both
        // later requests are refused.
        NetworkClient.getInstance().login(new AuthToken(app().getAuthToken().appId, app().getAuthToken().appSecret), "zhangsan", "123456");

        submitPassword(edit, "123456", "abcdef");
        waitFor(edit::isFinishing);
        // The password screen finishes with result code 1, and the feedback screen shows the
        // login-elsewhere toast and finishes as well.
        assertEquals(1, shadowOf(edit).getResultCode());
        type(feedback, R.id.content_et, "希望增加回放");
        feedback.findViewById(R.id.submit_btn).performClick();
        waitFor(feedback::isFinishing);
        assertEquals("帐号已在其它手机登陆，请重新登陆", ShadowToast.getTextOfLatestToast());

        // Passing result codes back from feedback to About, then from About to the tabs, closes
        // each screen in turn until the tabs start Login.
        shadowOf(about).receiveResult(feedbackIntent, shadowOf(feedback).getResultCode(), null);
        assertTrue(about.isFinishing());
        shadowOf(tabs).receiveResult(aboutIntent, shadowOf(about).getResultCode(), null);
        assertEquals(Login.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tabs.isFinishing());
    }
}
