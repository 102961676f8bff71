/*
 * Ignores the parent's constraints and always measures itself at exactly the screen width and one
 * third of the screen height, both taken from Utils. For example, a 1080 by 1920 screen gives 1080
 * by 640, and children are measured inside that fixed box.
 */
package com.calrira.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.calrira.android.core.Utils;

public class ThirdOfScreenLayout extends FrameLayout {
    public ThirdOfScreenLayout(Context context) {
        super(context);
    }

    public ThirdOfScreenLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThirdOfScreenLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.makeMeasureSpec(Utils.getScreenWidth(), View.MeasureSpec.EXACTLY);
        int height = View.MeasureSpec.makeMeasureSpec(Utils.getScreenHeight() / 3, View.MeasureSpec.EXACTLY);
        super.onMeasure(width, height);
    }
}
