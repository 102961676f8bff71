/*
 * Holds a pin view and its collapsing-toolbar layout params, plus fixed pixel sizes converted from
 * dp values; onAnimationProgress only returns true.
 */
package com.calrira.android.core;

import android.support.design.widget.CollapsingToolbarLayout;
import android.widget.RelativeLayout;

@SuppressWarnings("WeakerAccess")
public class PlaceInfoPinBehaviour {

    /**
     * Computed once at class load; toolbarOffset is the sum of a 56 dp and a 20 dp conversion.
     */
    static final double toolbarOffset = Utils.dp2px(56) + Utils.dp2px(20);
    static final int pinSize = Utils.dp2px(40);
    static final int pinOffset = Utils.dp2px(55);
    static final int pinMargin = Utils.dp2px(30);
    static final int pinExpandedHeight = Utils.dp2px(110);

    final RelativeLayout pinView;
    final CollapsingToolbarLayout.LayoutParams layoutParams;

    public PlaceInfoPinBehaviour(final RelativeLayout pinView) {
        this.pinView = pinView;
        // The cast fails unless the pin's layout params are CollapsingToolbarLayout's.
        layoutParams = (CollapsingToolbarLayout.LayoutParams) pinView.getLayoutParams();
    }

    @SuppressWarnings("UnusedParameters")
    public boolean onAnimationProgress(float progress) {
        return true;
    }
}
