/*
 * Marks the first stars children as selected by looking them up through tags "stars0" up to
 * "stars" plus stars−1. For example, setStars(3) selects stars0 to stars2. Each tag in that range
 * must exist, and nothing is ever deselected.
 */
package com.calrira.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class StarsLayout extends LinearLayout {
    public StarsLayout(Context context) {
        super(context);
    }

    public StarsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StarsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    public void setStars(int stars) {
        for (int i = 0; i < stars; i++) {
            findViewWithTag("stars" + i).setSelected(true);
       }
    }
}
