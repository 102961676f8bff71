package com.calrira.android.views;

import android.content.Context;
import android.graphics.LightingColorFilter;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * Image view that darkens its image from construction on.
 */
public class DarkenImageView extends AppCompatImageView {

    public DarkenImageView(Context context) {
        this(context, null);
    }

    public DarkenImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DarkenImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyDarkenFilter();
    }

    /**
     * Multiplies each channel by 0x8D/0xFF (about 0.55) and adds nothing. White becomes 0x8D8D8D
     * and black stays black.
     */
    private void applyDarkenFilter() {
        // Creates a new filter that can be used to lighten or darken the colors of a view when set as a view's layer paint.
        // The r, g and b free parameters affect the red, green and blue channels of the images respectively.
        setColorFilter(new LightingColorFilter(0x8D8D8D, 0x000000));
    }
}
