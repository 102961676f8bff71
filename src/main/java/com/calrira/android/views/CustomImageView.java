/*
 * Sizes itself to the drawable's aspect ratio, filling whichever side of the measure spec limits
 * first, and measures to zero when there is no drawable.
 */
package com.calrira.android.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.crashlytics.android.Crashlytics;

public class CustomImageView extends ImageView {

    public CustomImageView(Context context) {
        super(context);
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            final Drawable drawable = getDrawable(); // the drawable

            if (drawable == null) {
                setMeasuredDimension(0, 0);
            } else {
                final float imageSideRatio = (float) drawable.getIntrinsicWidth() / (float) drawable.getIntrinsicHeight();
                // Only the spec sizes are used, not their modes.
                final float viewSideRatio = (float) View.MeasureSpec.getSize(widthMeasureSpec)
                        / (float) View.MeasureSpec.getSize(heightMeasureSpec);

                // A 200x100 drawable (ratio 2.0) in a 400x400 spec (ratio 1.0) takes this branch
                // and measures 400x200; a 100x200 drawable (ratio 0.5) takes the other branch and
                // measures 200x400.
                if (imageSideRatio >= viewSideRatio) {
                    // Image is wider than the display (ratio)
                    final int width = View.MeasureSpec.getSize(widthMeasureSpec);
                    final int height = (int) (width / imageSideRatio);

                    setMeasuredDimension(width, height);
                } else {
                    // Image is taller than the display (ratio)
                    final int height = View.MeasureSpec.getSize(heightMeasureSpec);
                    final int width = (int) (height * imageSideRatio);

                    setMeasuredDimension(width, height);
                }
            }
        } catch (Exception e) {
            // Any exception while measuring is logged to Crashlytics, and the plain ImageView
            // measurement is used instead so layout still gets a size.
            Crashlytics.logException(e);

            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

}
