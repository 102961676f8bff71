/*
 * Darkens every image through a LightingColorFilter set at construction. It multiplies red, green
 * and blue each by 0x65/255 and adds nothing, so a channel of 255 becomes 101 and alpha is
 * untouched.
 */
package com.calrira.android.views;

import android.content.Context;
import android.graphics.LightingColorFilter;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class VeryDarkenImageView extends AppCompatImageView {
    public VeryDarkenImageView(Context context) {
        this(context, null);
    }

    public VeryDarkenImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VeryDarkenImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        applyDarkenFilter();
    }
    
    private void applyDarkenFilter() {
        // Any later setColorFilter call on this view replaces this filter.
        this.setColorFilter(new LightingColorFilter(0x00656565, 0));
    }
}
