/*
 * A horizontal row of page-indicator dots, each an ImageView showing dots_selector, in which one
 * dot is marked selected. initialize builds the row for a given count, copies this layout's own
 * padding onto every dot and selects dot 0. setSelected then moves the mark.
 */
package com.calrira.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calrira.android.R;

public class Dots extends LinearLayout {
    protected final int drawable = R.drawable.dots_selector;
    private ImageView[] dots;
    private int selectedIndex;

    public Dots(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public Dots(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public Dots initialize(int totalCount) {
        // clean up a previous view
        removeAllViews();
        // A negative count gives an empty row, and calling initialize again replaces the old dots.
        dots = new ImageView[Math.max(totalCount, 0)];

        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();

        for (int i = 0; i < dots.length; i++) {
            dots[i] = new ImageView(getContext());
            dots[i].setImageResource(drawable);
            dots[i].setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            dots[i].setSelected(false);
            // Each dot is tagged with its index.
            dots[i].setTag(i);
            addView(dots[i]);

        }

        selectedIndex = 0;
        // The first dot is marked selected; with no dots the loop does nothing.
        setSelected(selectedIndex);

        return this;
    }

    /**
     * @param index index of dot
     */
    public void setSelected(int index) {
        // A high out-of-range index is ignored, while a negative one clears every dot because no
        // position matches. getSelected reports the value stored by initialize, and this method
        // does not change it.
        if (dots != null && index < dots.length) {
            for (int i = 0; i < dots.length; i++) {
                dots[i].setSelected(i == index);
            }
        }
    }

    public int getSelected() {
        return selectedIndex;
    }
}
