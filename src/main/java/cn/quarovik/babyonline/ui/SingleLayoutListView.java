/*
 * Adds a PullHeader to a plain ListView and reports a released pull through
 * OnPullListener.onPullDown. Touch handling and completion match the expandable list:
 * onRefreshComplete must be called to hide the header.
 */
package cn.quarovik.babyonline.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class SingleLayoutListView extends ListView {
    private final PullHeader header;
    private OnPullListener listener;

    public SingleLayoutListView(Context context) {
        this(context, null);
    }

    public SingleLayoutListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = new PullHeader(this, new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onPullDown();
                }
            }
        });
    }

    /**
     * Takes an OnPullListener even though its name matches the expandable list's setter.
     */
    public void setOnRefreshListener(OnPullListener l) {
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
        // super is called first on each event, so list scrolling keeps working while the header
        // tracks the pull.
        return super.onTouchEvent(ev) || tracking;
    }
}
