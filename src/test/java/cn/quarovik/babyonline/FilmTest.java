/*
 * Tests the films tab and the film player under Robolectric. Helpers walk the view tree
 * depth-first to collect text and image views. The films tab is opened after a login, and play
 * registers media info with ShadowMediaPlayer before it builds PlayFilmActivity. The tests cover
 * grouping by school, poster recycling, pull-to-refresh success and failure, and play, pause,
 * seek, end-of-film and error handling.
 */
package cn.quarovik.babyonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TabHost;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import cn.quarovik.babyonline.model.RecordEntry;
import cn.quarovik.babyonline.util.AppUtils;

public class FilmTest extends BackendTestBase {
    /**
     * Every PlayFilmActivity in these tests opens this source; the media info registered for it
     * sets the duration, the preparation delay and any error.
     */
    private static final String MEDIA = "https://media.example:8000/media/films/star-handcraft.mp4";

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Depth-first with each parent before its children, so text comes out in view-tree order.
     */
    private static List<View> views(View v, List<View> out) {
        out.add(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            views(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    private static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        for (View v : views(root, new ArrayList<>())) {
            if (v instanceof TextView) {
                texts.add(((TextView) v).getText().toString());
            }
        }
        return texts;
    }

    /**
     * True only when exactly four image views hold a drawable, one per film's poster.
     */
    private static boolean postersShown(View root) {
        int shown = 0;
        for (View v : views(root, new ArrayList<>())) {
            shown += v instanceof ImageView && ((ImageView) v).getDrawable() != null ? 1 : 0;
        }
        return shown == 4;
    }

    /**
     * Returns the last GridView found in tree order, which is the grid of the last school group,
     * or null if there is none.
     */
    private static GridView grid(View list) {
        GridView grid = null;
        for (View v : views(list, new ArrayList<>())) {
            grid = v instanceof GridView ? (GridView) v : grid;
        }
        return grid;
    }

    private ExpandableListView filmsTab() throws Exception {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        MainTabActivity tabs = mainTabs("zhangsan", "123456");
        ((TabHost) tabs.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        shadowOf(Looper.getMainLooper()).idle();
        ExpandableListView list = (ExpandableListView) tabs.findViewById(R.id.realtabcontent).findViewById(R.id.mListView);
        waitFor(() -> texts(list).size() > 1 && postersShown(list));
        return list;
    }

    private static ActivityController<PlayFilmActivity> play(MediaInfo info) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MEDIA), info);
        // Extras the player reads: the title it shows and the playlists URL.
        Intent intent = new Intent().putExtra("title", "手工课")
                .putExtra("playlists_url", "https://api.example/media/films/star-handcraft.mp4");
        return Robolectric.buildActivity(PlayFilmActivity.class, intent).setup();
    }

    private static void seek(PlayFilmActivity film, int seconds) {
        // Progress is in seconds; the stop-tracking callback is called directly, as a finished
        // drag would call it.
        film.seekBar.setProgress(seconds);
        shadowOf(film.seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(film.seekBar);
    }

    /**
     * The shown second must lie between the expected one and the player's actual position, and the
     * time label must match it as formatted by AppUtils.
     */
    private static void assertShowsPosition(PlayFilmActivity film, int seconds) {
        int shown = film.seekBar.getProgress();
        assertTrue(shown >= seconds && shown <= film.videoView.getCurrentPosition() / 1000);
        assertEquals(AppUtils.formatDuration(shown * 1000), film.currentTimeText.getText().toString());
    }

    @Test
    public void filmsTabGroupsFilmsBySchoolAndPullReloads() throws Exception {
        ExpandableListView list = filmsTab();
        // Order matters: the header label comes first, then each school followed by its films'
        // titles and times.
        assertEquals(Arrays.asList("下拉刷新", "阳光幼儿园", "六一儿童节演出", "2026-06-01 09:30", "秋季运动会", "2026-10-15 10:00",
                "小星星幼儿园", "手工课", "2026-11-20 09:30", "新年联欢会", "未知"), texts(list));
        assertTrue(list.isGroupExpanded(0) && list.isGroupExpanded(1));
        ListAdapter films = grid(list).getAdapter();
        // Reuses film 0's row to show film 1 with no poster. After a second for any load of film
        // 0's poster to finish, the reused image must still be empty rather than show the old
        // poster.
        View recycled = films.getView(0, null, grid(list));
        ((RecordEntry) films.getItem(1)).posterUrl = null;
        films.getView(1, recycled, grid(list));
        Thread.sleep(1000);
        idleFor(0);
        assertNull(((ImageView) recycled.findViewById(R.id.film_img)).getDrawable());

        // Changes one film's record time on the server, so a successful reload shows the new time.
        server.data().getJSONArray("films").getJSONObject(3).put("record_at", "2027-01-01T18:00:00+08:00");
        pullDown(list);
        // pullDown moves 390 px; half of that is 195, past the 60 px threshold, so the header is
        // refreshing right after release.
        assertEquals("正在刷新...", texts(list).get(0));
        // Moves the main looper clock on 2.5 s so any delayed step of the refresh runs.
        idleFor(2500);
        waitFor(() -> texts(list).contains("2027-01-01 18:00"));
        assertEquals("下拉刷新", texts(list).get(0));

        // With the server stopped, the refresh must fail with the network-error toast and the
        // header must return to idle.
        server.stop();
        pullDown(list);
        idleFor(2500);
        waitFor(() -> "网络请求异常！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("下拉刷新", texts(list).get(0));
    }

    @Test
    public void startBeforeTheFilmIsReadyAsksToWait() throws Exception {
        // A preparation delay of -1 keeps the player from ever preparing, so start must only show
        // the wait toast.
        PlayFilmActivity film = play(new MediaInfo(83500, -1)).get();
        film.findViewById(R.id.start_img).performClick();
        assertEquals("视频还未加载好，请等待...", ShadowToast.getTextOfLatestToast());
        assertFalse(film.videoView.isPlaying());
    }

    @Test
    public void aFilmPlaysPausesSeeksAndClosesAtItsEnd() throws Exception {
        ExpandableListView list = filmsTab();
        GridView grid = grid(list);
        // grid() gives the last school's grid, so item 0 is its first film, whose title the player
        // must show.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent intent = shadowOf((MainTabActivity) list.getContext()).getNextStartedActivity();
        // Registered after the click but before the activity is built: 83.5 s long and prepared
        // after 5 s.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MEDIA), new MediaInfo(83500, 5000));

        ActivityController<PlayFilmActivity> c = Robolectric.buildActivity(PlayFilmActivity.class, intent).setup();
        PlayFilmActivity film = c.get();
        assertEquals("手工课", ((TextView) film.findViewById(R.id.deviceName)).getText().toString());
        View start = film.findViewById(R.id.start_img);
        idleFor(5000);
        assertTrue(film.videoView.isPlaying());
        // 83500 ms is 83 whole seconds, so the total label reads 01:23 and the seek bar max is 83.
        assertEquals("01:23", ((TextView) film.findViewById(R.id.totle__time_tv)).getText().toString());
        assertEquals(83, film.seekBar.getMax());
        // Two more seconds of playback must show at least second 2.
        idleFor(2000);
        assertShowsPosition(film, 2);

        // Start now pauses; a seek while paused must leave both the player's position and the time
        // label at the paused point.
        start.performClick();
        int at = film.videoView.getCurrentPosition();
        seek(film, 60);
        idleFor(3000);
        assertEquals(at, film.videoView.getCurrentPosition());
        assertEquals(AppUtils.formatDuration(at), film.currentTimeText.getText().toString());
        start.performClick();
        assertTrue(film.videoView.isPlaying());
        // Pausing and resuming the activity must keep the film playing; six seconds later the
        // shown position is past the paused point.
        c.pause().resume();
        idleFor(6000);
        assertTrue(film.videoView.isPlaying());
        assertShowsPosition(film, at / 1000 + 1);

        // 80 s plus 1 s is still short of 83.5 s, so the activity stays open; 3.5 s more passes
        // the end and it must finish.
        seek(film, 80);
        idleFor(1000);
        assertShowsPosition(film, 80);
        assertFalse(film.isFinishing());
        idleFor(3500);
        assertTrue(film.isFinishing());
    }

    @Test
    public void playerErrorShowsItsDialogOnce() throws Exception {
        // Prepared at once with an error scheduled 1 s into playback; the lifecycle round trip
        // after it must not show a second dialog.
        MediaInfo info = new MediaInfo(83500, 0);
        info.scheduleErrorAtOffset(1000, 1, 0);
        ActivityController<PlayFilmActivity> c = play(info);
        idleFor(1500);
        c.pause().stop().restart().start().resume();
        idleFor(1500);

        assertEquals(1, ShadowDialog.getShownDialogs().size());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("该视频无法播放！", shadowOf(dialog).getMessage().toString());
        // The positive button must close the player activity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(0);
        assertTrue(c.get().isFinishing());
    }
}
