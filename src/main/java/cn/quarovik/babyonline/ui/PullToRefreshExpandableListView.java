/*
 * Adds a PullHeader to an ExpandableListView. Each touch event reaches the header before normal
 * list handling, and a released pull calls the OnRefreshListener if one is set. Callers end a
 * refresh with onRefreshComplete, which hides the header and, when enabled, selects the first
 * item.
 */
package cn.quarovik.babyonline.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ExpandableListView;

public class PullToRefreshExpandableListView extends ExpandableListView {
    private final PullHeader header;
    private OnRefreshListener listener;

    public PullToRefreshExpandableListView(Context context) {
        this(context, null);
    }

    public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = new PullHeader(this, new Runnable() {
            public void run() {
                // Read when the pull completes, so a listener set after construction is used; with
                // none, a pull only changes the header.
                if (listener != null) {
                    listener.onRefresh();
                }
            }
        });
    }

    public void setOnRefreshListener(OnRefreshListener l) {
        listener = l;
    }

    public void setMoveToFirstItemAfterRefresh(boolean b) {
        header.moveToFirst = b;
    }

    public void onRefreshComplete() {
        header.complete();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean tracking = header.onTouch(ev);
        // super runs on every event, even while the header tracks; the event counts as handled if
        // either side used it.
        return super.onTouchEvent(ev) || tracking;
    }
}
