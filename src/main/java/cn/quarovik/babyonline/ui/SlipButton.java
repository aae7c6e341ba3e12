/*
 * Draws an on/off switch as a rounded track with a white knob, at the left end when off and at the
 * right end when checked. A finger lifted inside the view goes through performClick, which flips
 * the state, redraws, tells the SlipButtonListener and then runs the normal click handling.
 * setChecked only redraws and never calls the listener.
 */
package cn.quarovik.babyonline.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SlipButton extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean checked;
    private SlipButtonListener listener;

    public SlipButton(Context context) {
        this(context, null);
    }

    public SlipButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    public boolean isChecked() {
        return checked;
    }

    public void setOnChangedListener(SlipButtonListener l) {
        listener = l;
    }

    @Override
    public boolean performClick() {
        // The state flips before the listener runs, so onChanged receives the new value.
        setChecked(!checked);
        if (listener != null) {
            listener.onChanged(this, checked);
        }
        super.performClick();
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only a release inside the bounds toggles. Returning true for every event keeps the rest
        // of the gesture coming to this view after ACTION_DOWN.
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && ev.getX() >= 0 && ev.getX() < getWidth()
                && ev.getY() >= 0 && ev.getY() < getHeight()) {
            performClick();
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float d = getResources().getDisplayMetrics().density;
        // Asks for 50 by 28 dp; resolveSize lets an exact parent size or a smaller limit win.
        setMeasuredDimension(resolveSize((int) (50 * d), widthMeasureSpec),
                resolveSize((int) (28 * d), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight(), r = h / 2;
        rect.set(0, 0, w, h);
        paint.setColor(checked ? 0xFF4CAF50 : 0xFFBDBDBD);
        canvas.drawRoundRect(rect, r, r, paint);
        paint.setColor(0xFFFFFFFF);
        // The knob radius is half the height less 2 dp, which leaves a ring of track around it; at
        // density 2 and 56 px high, r is 28 and the knob radius is 24.
        canvas.drawCircle(checked ? w - r : r, r, r - 2 * getResources().getDisplayMetrics().density, paint);
    }
}
