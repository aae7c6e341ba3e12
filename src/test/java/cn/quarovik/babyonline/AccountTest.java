/*
 * Runs login and account flows end to end under Robolectric. Each test drives the real Login and
 * MainTabActivity screens while the back end records every request in server.log(), and the
 * assertions read that log in order. The tests cover stored tokens, token refresh after expiry, a
 * session taken over by another login, push channel subscription, version-check dialogs, exit
 * confirmation and logout revocation.
 */
package cn.quarovik.babyonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.avos.avoscloud.AVInstallation;

import backend.BackendServer;
import cn.quarovik.babyonline.dialog.UpdateDialog;
import cn.quarovik.babyonline.model.AuthToken;
import cn.quarovik.babyonline.network.ApiEndpoints;
import cn.quarovik.babyonline.network.NetworkClient;
import cn.quarovik.babyonline.util.PrefsManager;

public class AccountTest extends BackendTestBase {

    /**
     * Builds a new wrapper over the app's settings file, so reads see whatever the app committed.
     */
    private static PrefsManager prefs() {
        return PrefsManager.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void loginSavesTokensAndOpensMainTabsWithTheParent() throws Exception {
        MainTabActivity tabs = mainTabs("zhangsan", "123456");

        // Log entries read as method, path, arrow and status; index 0 is the first request of the
        // test.
        assertEquals("POST /oauth/token -> 200", server.log().get(0));
        assertNotNull(prefs().getString("app_access_token", null));
        assertNotNull(prefs().getString("app_refresh_token", null));
        assertEquals("zhangsan", prefs().getString("username", null));
        TabHost tabHost = (TabHost) tabs.findViewById(android.R.id.tabhost);
        // Tab 3 shows the parent's name and the logout button; idling lets the tab's content be
        // built before it is read.
        tabHost.setCurrentTab(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("张三", ((TextView) tabs.findViewById(R.id.realtabcontent).findViewById(R.id.name_tv)).getText().toString());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        Login login = logIn("zhangsan", "wrong");
        // The login screen must stay open after the refusal.
        assertEquals("用户名或密码错误！", toast());
        assertFalse(login.isFinishing());
    }

    @Test
    public void autoLoginRefreshesAnExpiredAccessToken() throws Exception {
        // Restarts the back end with a one-second token lifetime, so the saved access token
        // expires during the 1.5 s sleep.
        server.stop();
        server = BackendServer.start(1);
        waitForStart(logIn("zhangsan", "123456"));
        String expired = prefs().getString("app_access_token", null);
        Thread.sleep(1500);

        // A new Login with saved tokens logs in on its own. The log must show the 401, a refresh
        // grant and the retried request in that order, and the app must then hold a different
        // access token.
        Login again = Robolectric.buildActivity(Login.class).setup().get();
        assertEquals(MainTabActivity.class.getName(), waitForStart(again).getComponent().getClassName());
        assertTrue(server.log().toString().contains("GET /parents/me -> 401, POST /oauth/token -> 200, GET /parents/me -> 200"));
        assertFalse(expired.equals(((BabyOnlineApp) again.getApplication()).getAuthToken().accessToken));
    }

    @Test
    public void autoLoginAfterALoginElsewhereAsksToLogInAgain() throws Exception {
        Login login = logIn("zhangsan", "123456");
        waitForStart(login);
        AuthToken mine = ((BabyOnlineApp) login.getApplication()).getAuthToken();
        // Logs the same account in again directly through the network client, as a second phone
        // would. The next Login's automatic login must then show its message and stay open.
        AuthToken otherPhone = new AuthToken(mine.appId, mine.appSecret);
        NetworkClient.getInstance().login(otherPhone, "zhangsan", "123456");

        Login again = Robolectric.buildActivity(Login.class).setup().get();
        assertEquals("帐号已在其它手机登陆，请重新登陆", toast());
        assertFalse(again.isFinishing());
    }

    @Test
    public void expiredPasswordOpensEditPasswordFirst() throws Exception {
        // The second account must be sent to EditPassword before anything else, and no push
        // channels may be saved for it.
        MainTabActivity tabs = mainTabs("lisi", "654321");
        assertEquals(EditPassword.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
        assertTrue(AVInstallation.getCurrentInstallation().getSavedChannels().isEmpty());
    }

    @Test
    public void loginSubscribesTheParentsChannelsAndSavesTheInstallation() throws Exception {
        mainTabs("zhangsan", "123456");
        // The saved channels must match this exact list and order.
        assertEquals(Arrays.asList("school_7", "school_3"), AVInstallation.getCurrentInstallation().getSavedChannels());
    }

    @Test
    public void newerServerVersionShowsTheUpdateDialogAndAnEqualOneDoesNot() throws Exception {
        mainTabs("zhangsan", "123456");
        // The version check runs in the background. Once its request is logged, idling delivers
        // the result, and a version equal to the app's must not open UpdateDialog.
        waitFor(() -> server.log().toString().contains("GET /apps/babyonline-android -> 200"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog() instanceof UpdateDialog);

        // After the server's version is raised, the next main tabs must compare it as newer and
        // show the dialog.
        server.data().getJSONObject("apps").getJSONObject("babyonline-android").put("current_version", "1.0.1");
        mainTabs("zhangsan", "123456");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void refusedClientAsksForAnUpgradeAndShowsTheRequiredUpdate() throws Exception {
        // With the client secret changed on the server, the app's client is refused; it must show
        // the upgrade toast and the required-update dialog, which its cancel button closes.
        server.data().getJSONArray("clients").getJSONObject(0).put("client_secret", "changed");
        server.data().getJSONObject("apps").getJSONObject("babyonline-android").put("current_version", "2.0");
        logIn("zhangsan", "123456");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        assertEquals("客户端需要升级！", ShadowToast.getTextOfLatestToast());
        Dialog update = ShadowDialog.getLatestDialog();
        update.findViewById(R.id.cancel_btn).performClick();
        assertFalse(update.isShowing());
    }

    @Test
    public void backOnTheMainTabsClosesOnlyAfterConfirming() throws Exception {
        MainTabActivity tabs = mainTabs("zhangsan", "123456");
        // Back only opens the confirmation; the positive button finishes the tabs once the looper
        // runs.
        tabs.onBackPressed();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(tabs.isFinishing());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tabs.isFinishing());
    }

    @Test
    public void logoutRevokesTheTokenAndOpensLogin() throws Exception {
        MainTabActivity tabs = mainTabs("zhangsan", "123456");
        AuthToken token = ((BabyOnlineApp) tabs.getApplication()).getAuthToken();
        ((TabHost) tabs.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        shadowOf(Looper.getMainLooper()).idle();
        tabs.findViewById(R.id.btn_logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertEquals(Login.class.getName(), waitForStart(tabs).getComponent().getClassName());
        assertTrue(tabs.isFinishing());
        assertTrue(server.log().contains("POST /oauth/revoke -> 200"));
        // The old token must now get 401 from the server itself, so the logout revoked it rather
        // than just dropping it locally.
        assertEquals(401, NetworkClient.getInstance().sendRequest(token, ApiEndpoints.parentsMeUrl, "GET", null).getStatusCode());
    }
}
