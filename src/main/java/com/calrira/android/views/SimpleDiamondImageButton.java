/*
 * Paints a filled diamond behind whatever the superclass draws, and clips all drawing to that
 * diamond. The fill colour comes from the diamondColor attribute or from setDiamondColor.
 * onMeasure rebuilds the diamond path whenever the measured width changes, so onDraw only shows
 * the shape once a measure pass has happened. The view can also play the shake_error animation
 * once, or repeat it until stopShake clears it.
 */
package com.calrira.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.calrira.android.R;

public class SimpleDiamondImageButton extends Button {
    private int diamondColor;
    final Paint paint = new Paint();
    private int size = 0;
    private Path diamondPath = new Path();
    private int spare = 0;

    public SimpleDiamondImageButton(Context context) {
        this(context, null);
    }
    public SimpleDiamondImageButton(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public SimpleDiamondImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if (attrs != null) {
            TypedArray typedArray =
                    context.obtainStyledAttributes(attrs, R.styleable.diamonbutton);

            // Falls back to the parsed hex colour when the layout leaves diamondColor unset. When
            // attrs is null, diamondColor stays 0, which is a fully transparent colour int, until
            // setDiamondColor is called.
            diamondColor = typedArray.getColor(R.styleable.diamonbutton_diamondColor, Color.parseColor("#ff4900"));
            typedArray.recycle();
        }
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setAlpha(255);
        paint.setColor(diamondColor);

        // canvas.clipPath is only supported with hardware acceleration from API 18,
        // JELLY_BEAN_MR2. So API 11 to 17 draw this view in software. Below API 11 there is no
        // hardware acceleration and no setLayerType.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * Takes a colour resource id, not a colour int, and resolves it through ContextCompat before
     * repainting.
     */
    public void setDiamondColor(int colorRes) {
        diamondColor = ContextCompat.getColor(getContext(), colorRes);
        paint.setColor(diamondColor);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The path is built again whenever the measured width changes, from the width alone.
        // Width 200 gives corners (100,0), (200,100), (100,200), (0,100).
        if (size != getMeasuredWidth()) {
            size = getMeasuredWidth();
            diamondPath.reset();
            diamondPath.moveTo(size / 2, 0);
            diamondPath.lineTo(size, size / 2);
            diamondPath.lineTo(size / 2, size);
            diamondPath.lineTo(0, size / 2);
            diamondPath.lineTo(size / 2, 0);
            diamondPath.close();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The clip comes before drawing, so both the diamond fill and super.onDraw's output stay
        // inside the diamond. Before the first measure the path is empty and nothing shows.
        canvas.clipPath(diamondPath, Region.Op.INTERSECT);
        canvas.drawPath(diamondPath, paint);

        super.onDraw(canvas);
    }

    public void stopShake() {
        clearAnimation();
    }

    public void shakeForever() {
        // Each call loads a fresh Animation. REVERSE with INFINITE makes it swing back and forth
        // until stopShake's clearAnimation removes it.
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.shake_error);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);
        startAnimation(animation);
    }

    public void shakeOnce() {
        // Uses the repeat settings defined in the resource. Starting it replaces any running
        // shake, including an endless one.
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.shake_error);
        startAnimation(animation);
    }
}
