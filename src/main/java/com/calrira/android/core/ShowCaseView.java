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
    private Boolean isCircleTarget = false;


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
        target.getLocationOnScreen(xyPoints);
        // Screen coordinates of the target's top-left corner. They line up with the target only if
        // the overlay itself starts at the screen origin.
        targetCenter.set(xyPoints[0], xyPoints[1]);
        // Width is used as the radius, with the centre offset by half of it. For example, an 80 px
        // view gives centre +40 and radius 80, twice the view's size.
        targetRadius = target.getWidth();

        postInvalidate();
    }

    public void targetViewRectangle(View target)
    {
        isCircleTarget = false;

        targetRect = new Rect();
        // Uses parent-relative bounds, unlike the screen coordinates used for the circle.
        targetRect.set(target.getLeft(), target.getTop(), target.getRight(), target.getBottom());

        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The background is drawn before onDraw, so the paint below erases part of it.
        super.onDraw(canvas);

        if(isCircleTarget != null) {
            if (isCircleTarget) {
                canvas.drawCircle(targetCenter.x + targetRadius/2, targetCenter.y + targetRadius/2, targetRadius, paint);
            }
            else {
                canvas.drawRect(targetRect, paint);
            }
        }

    }
}
