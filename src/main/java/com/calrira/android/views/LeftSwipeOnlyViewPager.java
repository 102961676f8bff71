/*
 * A ViewPager that passes touches on to normal paging, except move events where the finger is to
 * the right of where it went down. Those are neither intercepted nor handled, so dragging toward
 * the previous page does nothing.
 */
package com.calrira.android.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class LeftSwipeOnlyViewPager extends ViewPager {

    /**
     * X of the last ACTION_DOWN, shared by the intercept and touch paths.
     */
    private float startX;

    public LeftSwipeOnlyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isSwipeAllowed(event)) {
            return super.onTouchEvent(event);
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (isSwipeAllowed(event)) {
            return super.onInterceptTouchEvent(event);
        }

        return false;
    }

    private boolean isSwipeAllowed(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            startX = event.getX();
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            try {
                // Each move is judged against the down point, not the previous move; e.g. down at
                // 300 then a move to 320 is blocked, while a move to 280 passes.
                if (event.getX() - startX > 0) { // finger moves left to right: blocked
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Down, up, cancel and all other actions always pass.
        return true;
    }

}
