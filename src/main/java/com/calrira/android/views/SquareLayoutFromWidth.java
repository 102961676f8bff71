/*
 * Makes a FrameLayout square from its width by reusing the width spec as the height spec. Its
 * children are then measured inside that square; for example, an EXACTLY 320 px width gives a 320
 * by 320 frame.
 */
package com.calrira.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SquareLayoutFromWidth extends FrameLayout {
  public SquareLayoutFromWidth(Context context) {
    super(context);
  }

  public SquareLayoutFromWidth(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public SquareLayoutFromWidth(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    heightMeasureSpec = widthMeasureSpec;

    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }
}
