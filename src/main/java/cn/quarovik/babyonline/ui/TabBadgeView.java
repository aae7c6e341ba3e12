/*
 * A small red rounded label that stays hidden until show() is called. It wraps a target view in a
 * FrameLayout and sits on the target's top right corner. The constructor styles the text, then
 * attaches at once if the target already has a ViewGroup parent, and otherwise from a task posted
 * to the target.
 */
package cn.quarovik.babyonline.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class TabBadgeView extends TextView {
    public TabBadgeView(Context context, final View target) {
        super(context);
        float d = getResources().getDisplayMetrics().density;
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xFFF44336);
        bg.setCornerRadius(8 * d);
        setBackground(bg);
        setTextColor(0xFFFFFFFF);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        setTypeface(Typeface.DEFAULT_BOLD);
        setGravity(Gravity.CENTER);
        setPadding((int) (5 * d), (int) d, (int) (5 * d), (int) d);
        setVisibility(GONE);
        if (target.getParent() instanceof ViewGroup) {
            attach(target);
        } else {
            // attach casts the parent, so by the time this posted task runs the target must sit in
            // a ViewGroup.
            target.post(new Runnable() {
                public void run() {
                    attach(target);
                }
            });
        }
    }

    private void attach(View target) {
        ViewGroup parent = (ViewGroup) target.getParent();
        int index = parent.indexOfChild(target);
        // The params are read before the target is removed; the frame takes them, so the parent
        // lays out the frame where the target was, at the same child index.
        ViewGroup.LayoutParams lp = target.getLayoutParams();
        parent.removeView(target);
        FrameLayout frame = new FrameLayout(getContext());
        frame.addView(target, new FrameLayout.LayoutParams(inner(lp.width), inner(lp.height)));
        frame.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        parent.addView(frame, index, lp);
    }

    /**
     * wrap_content is kept so the target keeps its own size inside the frame; any other size,
     * fixed or match_parent, becomes match_parent, because the frame already carries the outer
     * size. For example, a fixed 48 px width puts the frame at 48 px and the target fills it.
     */
    private static int inner(int size) {
        return size == ViewGroup.LayoutParams.WRAP_CONTENT ? size : ViewGroup.LayoutParams.MATCH_PARENT;
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
