/*
 * Exercises the messages tab, its unread badge and the message detail screen against the messages
 * held in the test backend's data. showTab switches the TabHost and idles so the tab's list view
 * exists. Row reads skip the list's first child, and badge reads the count view inside the fourth
 * tab view. The read state kept through MessageReadStore has to survive a new application start.
 * Reloads are counted from announcement requests in the server log, and broadcasts with PUSHED
 * stand in for a push.
 */
package cn.quarovik.babyonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

import cn.quarovik.babyonline.data.MessageReadStore;

public class MessageTest extends BackendTestBase {
    /**
     * Broadcast action the app's message receiver reacts to, which makes sending it simulate a
     * push.
     */
    private static final String PUSHED = "cn.quarovik.babyonline.messagereceiver.action";

    private static ListView showTab(MainTabActivity tabs, int i) {
        ((TabHost) tabs.findViewById(android.R.id.tabhost)).setCurrentTab(i);
        shadowOf(Looper.getMainLooper()).idle();
        return (ListView) tabs.findViewById(R.id.realtabcontent).findViewById(R.id.mListView);
    }

    private static ListView loadedList(MainTabActivity tabs, int rows) throws Exception {
        ListView list = showTab(tabs, 2);
        // The list holds one extra child besides the message rows, so rows messages means rows + 1
        // children.
        waitFor(() -> list.getChildCount() == rows + 1);
        return list;
    }

    // Robolectric's TabHost holds the tab views itself: its child 3 is the Messages tab.
    private static String badge(MainTabActivity tabs) {
        ViewGroup tab = (ViewGroup) ((ViewGroup) tabs.findViewById(android.R.id.tabhost)).getChildAt(3);
        TextView badge = (TextView) ((ViewGroup) tab.getChildAt(0)).getChildAt(1);
        // A hidden badge reads as an empty string, so a count of zero compares as "".
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String row(ListView list, int i) {
        View v = list.getChildAt(i + 1);
        // The icon is classified by the drawable resource it was created from: notice_msg, or
        // anything else, which counts as server.
        return text(v, R.id.title_tv) + "|" + text(v, R.id.content_tv) + "|" + (shadowOf(((ImageView) v.findViewById(R.id.img))
                .getDrawable()).getCreatedFromResId() == R.drawable.notice_msg ? "notice" : "server") + "|" + unread(v);
    }

    private static boolean unread(View row) {
        return row.findViewById(R.id.badge_img).getVisibility() == View.VISIBLE;
    }

    private long reloads() {
        return server.log().stream().filter("GET /announcements -> 200"::equals).count();
    }

    @Test
    public void messagesTabListsTheMessagesShowsNoDataWhenEmptyAndReloadsOnPullDown() throws Exception {
        JSONArray messages = server.data().getJSONArray("messages");
        // The original messages are kept aside so they can be restored after the empty load has
        // shown the no-data text.
        server.data().put("messages", new JSONArray());
        MainTabActivity tabs = mainTabs("zhangsan", "123456");
        ListView list = showTab(tabs, 2);
        View noData = ((View) list.getParent()).findViewById(R.id.no_data_tv);
        waitFor(() -> noData.getVisibility() == View.VISIBLE);

        server.data().put("messages", messages);
        pullDown(list);
        // Three messages plus the extra child make four.
        waitFor(() -> list.getChildCount() == 4);
        assertEquals(View.INVISIBLE, noData.getVisibility());
        assertEquals("元旦放假通知|元旦放假三天，1月4日正常入园。|notice|true", row(list, 0));
        assertEquals("系统维护|本周六凌晨两点至四点系统维护，期间无法观看直播。|server|true", row(list, 2));
    }

    @Test
    public void openingAMessageMarksItReadForGoodShowsItAndRecountsTheBadge() throws Exception {
        MainTabActivity tabs = mainTabs("zhangsan", "123456");
        waitFor(() -> "3".equals(badge(tabs)));
        ListView list = loadedList(tabs, 3);
        NotificationManager notifications = (NotificationManager) tabs.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification posted under id 1 must be cancelled once a message is opened.
        notifications.notify(1, new Notification());

        // Position 1 is the first message row, right after the extra child.
        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent open = shadowOf(tabs).getNextStartedActivity();
        MessageDetails details = Robolectric.buildActivity(MessageDetails.class, open).setup().get();
        View shown = details.getWindow().getDecorView();
        assertEquals("元旦放假通知 元旦放假三天，1月4日正常入园。 2026-12-01 08:00", text(shown, R.id.message_title_tv) + " "
                + text(shown, R.id.message_content_tv) + " " + text(shown, R.id.message_time_tv));
        details.onBackPressed();
        // The detail screen's result is passed back to the tabs by hand, which makes them count
        // the unread messages again.
        shadowOf(tabs).receiveResult(open, shadowOf(details).getResultCode(), null);
        waitFor(() -> "2".equals(badge(tabs)));
        assertFalse(unread(list.getChildAt(1)));
        assertNull(shadowOf(notifications).getNotification(1));

        // Running the application's onCreate again and logging in anew checks that the read mark
        // persists across starts rather than only in memory.
        tabs.getApplication().onCreate();
        MainTabActivity again = mainTabs("zhangsan", "123456");
        waitFor(() -> "2".equals(badge(again)));
        assertEquals("元旦放假通知|元旦放假三天，1月4日正常入园。|notice|false", row(loadedList(again, 3), 0));
    }

    @Test
    public void failedReloadsSayNetworkErrorThenLoginElsewhereOpensLogin() throws Exception {
        MainTabActivity tabs = mainTabs("zhangsan", "123456");
        ListView list = loadedList(tabs, 3);
        // With the server stopped, the pull-down fails with the network error toast. The restarted
        // server then refuses the app's current token, so the next reload shows the
        // login-elsewhere toast and opens Login.
        server.stop();
        pullDown(list);
        assertEquals("网络请求异常！", toast());

        ShadowToast.reset();
        server = BackendServer.start(3600);
        pullDown(list);
        assertEquals("帐号已在其它手机登陆，请重新登陆", toast());
        assertEquals(Login.class.getName(), waitForStart(tabs).getComponent().getClassName());
        assertTrue(tabs.isFinishing());
    }

    @Test
    public void badgeCountsTheServersUnreadMessagesAndHidesAtZero() throws Exception {
        // Calling setRead(3) before login drops the badge from three unread to two.
        MessageReadStore.getInstance().setRead(3);
        MainTabActivity tabs = mainTabs("zhangsan", "123456");
        waitFor(() -> "2".equals(badge(tabs)));

        server.data().put("messages", new JSONArray());
        // With no messages left, the count reaches zero and the badge hides.
        tabs.loadMessages();
        waitFor(() -> badge(tabs).isEmpty());
    }

    @Test
    public void broadcastReloadsTheListOnlyWhileTheTabIsShown() throws Exception {
        MainTabActivity tabs = mainTabs("zhangsan", "123456");
        ListView list = loadedList(tabs, 3);
        // Removing one message and broadcasting while the tab is shown reloads the list to two
        // rows, which is three children.
        server.data().getJSONArray("messages").remove(2);
        tabs.sendBroadcast(new Intent(PUSHED));
        waitFor(() -> list.getChildCount() == 3);

        showTab(tabs, 0);
        // Once tab 0 is shown, a broadcast must not add an announcements request. The idle and the
        // sleep give a wrongly triggered reload the time to show up in the log.
        long before = reloads();
        tabs.sendBroadcast(new Intent(PUSHED));
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(1000);
        assertEquals(before, reloads());
    }
}
