/*
 * Measures a match_parent scrolling view under an AppBarLayout so it is tall enough to fill the
 * parent once the bar has scrolled away. onMeasureChild takes the first AppBarLayout among the
 * child's CoordinatorLayout dependencies and, once that bar is laid out, measures the child with
 * an exact height; otherwise it returns false and the parent measures the child its default way.
 */
package com.calrira.android.core;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class FixedScrollingViewBehaviour extends AppBarLayout.ScrollingViewBehavior {
    public FixedScrollingViewBehaviour() {
// Default constructor for instantiating CoordinatorLayout.Behaviors.
    }

    public FixedScrollingViewBehaviour(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onMeasureChild(CoordinatorLayout parent, View child,
                                  int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        final int childLpHeight = child.getLayoutParams().height;
        // Only match_parent heights are changed; fixed or wrap_content heights fall through to
        // false.
        if (childLpHeight == ViewGroup.LayoutParams.MATCH_PARENT) {
            List<View> dependencies = parent.getDependencies(child);
            if (dependencies.isEmpty()) {
                return false;
            }
            AppBarLayout appBarLayout = findAppBarLayout(dependencies);
            // The bar must already be laid out, otherwise its measured height and scroll range are
            // not yet usable.
            if (appBarLayout != null && ViewCompat.isLaidOut(appBarLayout)) {
                if (ViewCompat.getFitsSystemWindows(appBarLayout)) {
                    ViewCompat.setFitsSystemWindows(child, true);
                }
                int availableHeight = parent.getHeight() - appBarLayout.getMeasuredHeight();
                final int scrollRange = appBarLayout.getTotalScrollRange();
                // Example: parent height 1000, bar measured at 200, scroll range 150, heightUsed 0
                // gives 800 plus min(150, 1000), so exactly 950 px.
                final int childHeight = availableHeight +
                        Math.min(scrollRange, parent.getHeight() - heightUsed);
                int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(childHeight, View.MeasureSpec.EXACTLY);
// Measure with the parent's height constrained.
                parent.onMeasureChild(child, parentWidthMeasureSpec, widthUsed, heightMeasureSpec, heightUsed);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first AppBarLayout in list order, or null when none is present.
     */
    private static AppBarLayout findAppBarLayout(List<View> views) {
        for (int i = 0, z = views.size(); i < z; i++) {
            View view = views.get(i);
            if (view instanceof AppBarLayout) {
                return (AppBarLayout) view;
            }
        }
        return null;
    }
}
