/*
 * Linear layout manager whose smooth scroll brings the target item to the middle of the list
 * instead of just into view. smoothScrollToPosition starts a StartSnapScroller whose
 * calculateDtToFit returns the offset between the view's center and the visible box's center, and
 * onTargetFound turns that offset into one decelerating scroll.
 */
package com.calrira.android.core;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The same as a {@link LinearLayoutManager} but smooth scrolling centers the target item
 */
public class MyLinearLayoutManager extends LinearLayoutManager {

    public MyLinearLayoutManager(Context context) {
        super(context);
    }

    public MyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, final int position) {
        StartSnapScroller snapScroller = new StartSnapScroller(recyclerView.getContext()) {

            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                return MyLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }

            @Override
            protected void onTargetFound(View targetView, RecyclerView.State state, Action action) {
                MyLinearLayoutManager.this.getPosition(MyLinearLayoutManager.this.getChildAt(0));

                // dx comes from calculateDtToFit below, so it is the offset between the view
                // center and the box center, taken along the layout's own axis.
                boolean vertical = MyLinearLayoutManager.this.getOrientation() == VERTICAL;
                // Both make-visible helpers call the overridden calculateDtToFit, so dx is the
                // center-to-center offset along the layout axis and the snap preference has no
                // effect.
                int dx = vertical ? calculateDyToMakeVisible(targetView, getVerticalSnapPreference()) : calculateDxToMakeVisible(targetView, getHorizontalSnapPreference());

                // The square root of dx squared is just the distance without its sign.
                int time = calculateTimeForDeceleration((int) Math.sqrt(dx * dx));
                if (time > 0) {
                    // The offset is how far the view must move, so the list scrolls the opposite
                    // way; when the view is already centered the time is 0 and the action is left
                    // unchanged.
                    action.update(vertical ? 0 : -dx, vertical ? -dx : 0, time, mDecelerateInterpolator);
                }

            }

            @Override
            protected void onStop() {
                super.onStop();
            }
        };

        snapScroller.setTargetPosition(position);
        startSmoothScroll(snapScroller);
    }


    static class StartSnapScroller extends LinearSmoothScroller {

        StartSnapScroller(Context context) {
            super(context);
        }

        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            // Example: box 0 to 1000 and view 1200 to 1400 give 500 minus 1300, so -800, and
            // onTargetFound scrolls 800 px forward.
            return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
        }

        @Override
        protected int getVerticalSnapPreference() {
            return SNAP_TO_START;
        }

        @Override
        protected int getHorizontalSnapPreference() {
            return SNAP_TO_ANY;
        }

    }

}
