/*
 * Drives a pull-down header for a ListView. Touch events passed to onTouch reveal a hidden
 * TextView row and move it through the IDLE, PULL, RELEASE and REFRESHING states. Letting go in
 * RELEASE runs the refresh callback and leaves the header fully shown until complete() hides it
 * again.
 */
package cn.quarovik.babyonline.ui;

import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

// Pull-down-to-refresh header shared by the refreshable lists.
class PullHeader {
    private static final int IDLE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;
    /**
     * Compared with half the finger's travel in pixels, so the finger must move 120 px to reach
     * RELEASE.
     */
    private static final int THRESHOLD = 60;
    private final ListView list;
    private final Runnable onRefresh;
    private final TextView view;
    private final int height;
    private int state = IDLE;
    /**
     * Finger y where tracking began, or -1 while the gesture is not being tracked.
     */
    private int startY = -1;
    boolean moveToFirst;

    PullHeader(ListView list, Runnable onRefresh) {
        this.list = list;
        this.onRefresh = onRefresh;
        view = new TextView(list.getContext());
        view.setGravity(Gravity.CENTER);
        view.setText("下拉刷新");
        // Zero specs are unspecified, so this gives the label's natural height; a top padding of
        // minus that height hides the row.
        view.measure(0, 0);
        height = view.getMeasuredHeight();
        view.setPadding(0, -height, 0, 0);
        list.addHeaderView(view, null, false);
    }

    boolean onTouch(MotionEvent ev) {
        int y = (int) ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = list.getFirstVisiblePosition() == 0 ? y : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                // A gesture that began lower in the list starts tracking once the top row comes
                // into view.
                if (startY < 0 && list.getFirstVisiblePosition() == 0) {
                    startY = y;
                }
                if (startY >= 0 && state != REFRESHING) {
                    // Example: start 10, now 400 gives (390)/2 = 195, at least THRESHOLD, so the
                    // state is RELEASE with top padding 195 minus the height; a pull of 30 gives
                    // PULL and a partly shown row.
                    int pull = Math.max(0, (y - startY) / 2);
                    set(pull >= THRESHOLD ? RELEASE : pull > 0 ? PULL : IDLE, pull - height);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                startY = -1;
                // REFRESHING is left only through complete(); an IDLE release changes nothing.
                if (state == RELEASE) {
                    set(REFRESHING, 0);
                    onRefresh.run();
                } else if (state == PULL) {
                    set(IDLE, -height);
                }
                break;
        }
        return startY >= 0;
    }

    void complete() {
        set(IDLE, -height);
        if (moveToFirst) {
            list.setSelection(0);
        }
    }

    private void set(int newState, int top) {
        state = newState;
        view.setText(newState == RELEASE ? "松开刷新" : newState == REFRESHING ? "正在刷新..." : "下拉刷新");
        view.setPadding(0, top, 0, 0);
    }
}
