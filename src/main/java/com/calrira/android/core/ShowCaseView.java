package com.calrira.android.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.calrira.android.R;

@SuppressWarnings("WeakerAccess")
public class ShowCaseView extends FrameLayout {

    private Paint paint;
    private float targetRadius = 100;
    private Point targetCenter;
    private Rect targetRect;
    // Null until a target method is called, so nothing is cut out before then.
    private Boolean isCircleTarget = null;


    public ShowCaseView(@NonNull Context context) {
        super(context);

        initView();
    }

    public ShowCaseView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    public ShowCaseView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    private void initView()
    {

        // CLEAR erases overlay pixels only when drawing into a software layer. Without it, the
        // hole does not show through.
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        paint = new Paint();
        paint.setColor(getResources().getColor(android.R.color.transparent));
        // CLEAR ignores the paint colour, so the cut-out is fully transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        setBackgroundColor(getResources().getColor(R.color.semi_transparent));
    }

    public void targetViewCircle(View target)
    {
        isCircleTarget = true;

        targetCenter = new Point();
        int[] xyPoints = new int[2];
        int[] overlayPoints = new int[2];
        target.getLocationOnScreen(xyPoints);
        getLocationOnScreen(overlayPoints);
        // The target's centre, in the overlay's own coordinates, which onDraw's canvas uses.
        targetCenter.set(xyPoints[0] - overlayPoints[0] + target.getWidth() / 2, xyPoints[1] - overlayPoints[1] + target.getHeight() / 2);
        // Width is used as the radius. For example, an 80 px view gives radius 80, a circle twice
        // the view's size.
        targetRadius = target.getWidth();

        postInvalidate();
    }

    public void targetViewRectangle(View target)
    {
        isCircleTarget = false;

        targetRect = new Rect();
        // Uses parent-relative bounds, unlike the overlay coordinates used for the circle.
        targetRect.set(target.getLeft(), target.getTop(), target.getRight(), target.getBottom());

        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The background is drawn before onDraw, so the paint below erases part of it.
        super.onDraw(canvas);

        if(isCircleTarget != null) {
            if (isCircleTarget) {
                canvas.drawCircle(targetCenter.x, targetCenter.y, targetRadius, paint);
            }
            else {
                canvas.drawRect(targetRect, paint);
            }
        }

    }
}
