/*
 * Checks the home camera list and the two live player screens against the test backend and
 * Robolectric's media player shadow. Helpers find the ExpandableListView on the home tab, wait for
 * its adapter to fill, tap a child of the first group and build a player from the intent the tabs
 * started for a result. Tests that need playback register STREAM with ShadowMediaPlayer so the
 * player can reach a playing state, and errors scheduled on that media info drive the error
 * dialog. shows matches the latest AlertDialog by its message. Session tests log in again on a new
 * AuthToken so that the app's own token is refused.
 */
package cn.quarovik.babyonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import cn.quarovik.babyonline.cache.ImageCache;
import cn.quarovik.babyonline.model.AuthToken;
import cn.quarovik.babyonline.model.CameraInfo;
import cn.quarovik.babyonline.network.NetworkClient;

public class LiveCameraTest extends BackendTestBase {
    /**
     * The data source the first camera's player is expected to open, as the PlayLiveActivity test
     * asserts. Media info registered under it is what the shadow player uses.
     */
    private static final DataSource STREAM = DataSource.toDataSource("https://media.example:8000/live/sun-xiaoyi.m3u8");

    private static ExpandableListView list(MainTabActivity tabs) throws Exception {
        ExpandableListView list = (ExpandableListView) tabs.findViewById(R.id.realtabcontent).findViewById(R.id.mListView);
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() > 0);
        return list;
    }

    /**
     * Asks the adapter for a new child view with no convertView, so rows can be checked without
     * being laid out on screen.
     */
    private static View row(ExpandableListView list, int group, int child) {
        return list.getExpandableListAdapter().getChildView(group, child, false, null, list);
    }

    private static String text(View v, int id) {
        TextView t = (TextView) v.findViewById(id);
        // For the open-state label, the current text color is appended after a space, so one
        // string comparison checks both the wording and the blue or gray color.
        return t.getText() + (id == R.id.open_tv ? " " + t.getCurrentTextColor() : "");
    }

    private static Intent tap(MainTabActivity tabs, int child) throws Exception {
        ExpandableListView list = list(tabs);
        // Children are addressed by packed position in group 0 and converted to a flat list
        // position, which only lines up while that group is expanded.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, child)), 0);
        // The player screens are launched for a result, so the intent is taken from the for-result
        // queue rather than the plain one.
        return shadowOf(tabs).getNextStartedActivityForResult().intent;
    }

    private static LiveMonitor open(MainTabActivity tabs, int child) throws Exception {
        return Robolectric.buildActivity(LiveMonitor.class, tap(tabs, child)).setup().get();
    }

    private static AlertDialog shows(String message) throws Exception {
        // The message is matched as well as the presence of a dialog, because a dialog from an
        // earlier step can still be the latest one until the new one shows.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void homeListsCamerasBySchoolWithPostersAndPullReloads() throws Exception {
        ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(true);
        MainTabActivity tabs = mainTabs("zhangsan", "123456");
        ExpandableListView list = list(tabs);
        int blue = tabs.getColor(R.color.text_open_blue), gray = tabs.getColor(R.color.text_gray);

        assertEquals("阳光幼儿园", text(list.getExpandableListAdapter().getGroupView(0, true, null, list), R.id.group_name_tv));
        assertEquals("小星星幼儿园", text(list.getExpandableListAdapter().getGroupView(1, true, null, list), R.id.group_name_tv));
        assertTrue(list.isGroupExpanded(1));
        // Expected camera name, class label, and open label with its color for the three children
        // of the first school, in the order the loop joins them with "|".
        String[][] rows = {{"小一班", "小一班", "已开放 " + blue}, {"中二班", "", "未开放 " + gray}, {"操场", "", "下线 " + gray}};
        for (int i = 0; i < rows.length; i++) {
            View v = row(list, 0, i);
            assertEquals(String.join("|", rows[i]), text(v, R.id.camera_tv) + "|" + text(v, R.id.class_tv) + "|" + text(v, R.id.open_tv));
        }
        assertEquals("星星班", text(row(list, 1, 0), R.id.camera_tv));
        ImageView poster = (ImageView) row(list, 0, 0).findViewById(R.id.class_img);
        waitFor(() -> poster.getDrawable() instanceof BitmapDrawable);
        assertNotNull(ImageCache.getInstance().getBitmap("71.png"));
        // The first row's view is reused as convertView for a camera whose poster URL was cleared.
        // After any pending image load is given time to land, that view must show no poster, so an
        // old image cannot leak into a recycled row.
        View recycled = row(list, 0, 0);
        ((CameraInfo) list.getExpandableListAdapter().getChild(0, 1)).posterUrl = null;
        list.getExpandableListAdapter().getChildView(0, 1, false, recycled, list);
        // The sleep lets background loading finish, and idle then runs whatever it posted to the
        // main thread.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(((ImageView) recycled.findViewById(R.id.class_img)).getDrawable());

        // A name changed on the server must appear after a pull-down. The 2.5-second idle runs any
        // delayed work the refresh posted to the main looper.
        server.data().getJSONArray("cameras").getJSONObject(0).put("name", "小一班新");
        pullDown(list);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        waitFor(() -> ((CameraInfo) list.getExpandableListAdapter().getChild(0, 0)).name.equals("小一班新"));
        assertEquals("小一班新", text(row(list, 0, 0), R.id.camera_tv));
    }

    @Test
    public void openCameraPlaysItsStreamRefreshReloadsAndBackStops() throws Exception {
        // A 60000 ms media length with no preparation delay, so playback can start at once.
        ShadowMediaPlayer.addMediaInfo(STREAM, new ShadowMediaPlayer.MediaInfo(60000, 0));
        LiveMonitor live = open(mainTabs("zhangsan", "123456"), 0);
        assertEquals("小一班", text(live.findViewById(android.R.id.content), R.id.deviceName));
        // The loading image stays visible until playback starts, then turns invisible.
        assertEquals(View.VISIBLE, live.loadingImage.getVisibility());
        waitFor(() -> live.videoView.isPlaying());
        assertEquals(View.INVISIBLE, live.loadingImage.getVisibility());

        live.findViewById(R.id.refresh_tv).performClick();
        // Refresh stops playback and shows the loading image at once. The two playlist POSTs for
        // camera 71 confirm that a new stream was requested.
        assertFalse(live.videoView.isPlaying());
        assertEquals(View.VISIBLE, live.loadingImage.getVisibility());
        waitFor(() -> live.videoView.isPlaying());
        assertEquals(2, server.log().stream().filter(l -> l.equals("POST /cameras/71/playlists -> 201")).count());

        live.onBackPressed();
        assertFalse(live.videoView.isPlaying());
        assertTrue(live.isFinishing());
    }

    @Test
    public void closedOfflineAndStreamlessCamerasSayWhy() throws Exception {
        MainTabActivity tabs = mainTabs("zhangsan", "123456");
        // Children 1, 2 and 3 of the first school each fail in their own way and show their own
        // dialog message. Confirming the first dialog finishes that screen.
        LiveMonitor closed = open(tabs, 1);
        shows("摄像头未开放").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(closed.isFinishing());
        open(tabs, 2);
        shows("摄像头已下线,正在维护中...");
        open(tabs, 3);
        shows("请求超时");
    }

    @Test
    public void loginElsewhereClosesTheLiveViewAndHomeOpensLogin() throws Exception {
        MainTabActivity tabs = mainTabs("zhangsan", "123456");
        list(tabs);
        AuthToken mine = ((BabyOnlineApp) tabs.getApplication()).getAuthToken();
        // A new login with the app's id and secret leaves the app holding an older token. The
        // player opened next is refused and finishes with result code 1.
        NetworkClient.getInstance().login(new AuthToken(mine.appId, mine.appSecret), "zhangsan", "123456");
        Intent started = tap(tabs, 0);
        LiveMonitor live = Robolectric.buildActivity(LiveMonitor.class, started).setup().get();
        waitFor(live::isFinishing);
        assertEquals(1, shadowOf(live).getResultCode());

        // Uncaught exceptions from any thread are collected while the player is polling, so a
        // crash during the forced close fails the test instead of passing unseen. The previous
        // handler is restored in finally.
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            LiveMonitor polling = Robolectric.buildActivity(LiveMonitor.class, tap(mainTabs("zhangsan", "123456"), 0)).setup().get();
            // Waits until the player has polled its playlist once, so the revocation lands in the
            // middle of polling.
            waitFor(() -> server.log().contains("GET /playlists/1 -> 200"));
            NetworkClient.getInstance().login(new AuthToken(mine.appId, mine.appSecret), "zhangsan", "123456");
            waitFor(polling::isFinishing);
            // Leaves time for late callbacks after finishing, so any crash they cause is caught
            // before the check.
            Thread.sleep(500);
            assertEquals(1, shadowOf(polling).getResultCode());
            assertEquals(new ArrayList<Throwable>(), crashes);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }

        // Handing result code 1 back to the tabs makes them start Login and finish.
        shadowOf(tabs).receiveResult(started, 1, null);
        assertEquals(Login.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tabs.isFinishing());
    }

    @Test
    public void playLiveActivityPlaysTheStreamAndShowsPlayerErrors() throws Exception {
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(60000, 0);
        // Schedules a player error 1000 ms into the media, with what 1 and extra 0.
        info.scheduleErrorAtOffset(1000, 1, 0);
        ShadowMediaPlayer.addMediaInfo(STREAM, info);
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // The same tap intent, redirected to PlayLiveActivity, so this player gets the extras the
        // home list sends.
        Intent intent = tap(mainTabs("zhangsan", "123456"), 0).setClass(RuntimeEnvironment.getApplication(), PlayLiveActivity.class);
        PlayLiveActivity live = Robolectric.buildActivity(PlayLiveActivity.class, intent).setup().get();
        assertEquals("小一班", text(live.findViewById(android.R.id.content), R.id.deviceName));
        waitFor(() -> !players.isEmpty() && players.get(0).isReallyPlaying());
        assertEquals(STREAM, players.get(0).getDataSource());

        // Advancing one second reaches the scheduled error offset.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shows("该视频无法播放！").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the error dialog releases the player, leaving it in END, and finishes the
        // screen.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        assertTrue(live.isFinishing());

        // A second screen on the same intent creates a second player. Tearing it down through
        // pause, stop and destroy must release that player too.
        ActivityController<PlayLiveActivity> again = Robolectric.buildActivity(PlayLiveActivity.class, intent).setup();
        waitFor(() -> players.size() == 2 && players.get(1).isReallyPlaying());
        again.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
    }
}
