/*
 * Makes an image view square by measuring it with its height spec for both dimensions. For
 * example, an EXACTLY 240 px height spec gives a 240 by 240 view, whatever width its parent asked
 * for.
 */
package com.calrira.android.views;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class SquareImageViewFromHeight extends AppCompatImageView {
  public SquareImageViewFromHeight(Context context) {
    super(context);
  }

  public SquareImageViewFromHeight(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public SquareImageViewFromHeight(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(heightMeasureSpec, heightMeasureSpec);
  }
}
