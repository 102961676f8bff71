/*
 * Keeps the stock app-bar scrolling behavior for a child view but makes it depend on any
 * AppBarLayout sibling and logs each change of that sibling before delegating.
 */
package com.calrira.android.core;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class CustomScrollingViewBehavior extends AppBarLayout.ScrollingViewBehavior {

    public CustomScrollingViewBehavior() {
        super();
    }

    public CustomScrollingViewBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return dependency instanceof AppBarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        // Logs at error level with the dependency's string form as tag and its translationY as
        // message, on every dependent change.
        Log.e(" " + dependency, " " + dependency.getTranslationY());
        return super.onDependentViewChanged(parent, child, dependency);
    }


}
