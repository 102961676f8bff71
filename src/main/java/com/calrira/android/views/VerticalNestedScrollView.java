/*
 * Keeps a NestedScrollView for vertical gestures by refusing to intercept once a gesture has moved
 * more sideways than up or down in total, leaving it to its children.
 */
package com.calrira.android.views;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class VerticalNestedScrollView extends NestedScrollView {
    private int totalDx = 0, totalDy = 0;
    private float lastX;
    private float lastY;

    public VerticalNestedScrollView(Context context) {
        super(context);
    }

    public VerticalNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // Leaves mostly horizontal gestures to the children
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch(ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Totals restart at each ACTION_DOWN, so every gesture is judged on its own.
                totalDx = totalDy = 0;
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float curX = ev.getX();
                float curY = ev.getY();
                // Absolute steps are summed, so back-and-forth movement counts fully, and the sum
                // is cut to an int on each add. For example, steps of (6,2) then (5,3) give dx 11
                // and dy 5, so interception is refused.
                totalDx += Math.abs(curX - lastX);
                totalDy += Math.abs(curY - lastY);

                lastX = curX;
                lastY = curY;

                // A tie, or more vertical travel, leaves the decision to NestedScrollView.
                if (totalDx > totalDy)
                    return false;
        }

        return super.onInterceptTouchEvent(ev);
    }
}
