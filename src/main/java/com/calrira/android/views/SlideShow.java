/*
 * Wraps a ViewFlipper, inflated from custom_slideshow into this RelativeLayout, and pages it with
 * horizontal flings. Every touch on the layout is fed to a GestureDetector. Its listener calls
 * showNext with the left animations for a leftward fling, and showPrevious with the right
 * animations for a rightward one. The four animations are loaded once per instance and reused by
 * every fling.
 */
package com.calrira.android.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.crashlytics.android.Crashlytics;
import com.calrira.android.R;

public class SlideShow extends RelativeLayout {
    private ViewFlipper viewFlipper;
    /**
     * Built in a field initialiser, before the constructor assigns the animation fields. The
     * listener reads those fields only when a fling arrives, by which time they are set.
     */
    private final GestureDetector gestureDetector = new GestureDetector(new SlideShowFlingListener());

    public SlideShow(Context context) {
        this(context, null);
    }

    public SlideShow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideShow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        leftInAnimation = AnimationUtils.loadAnimation(context, R.anim.left_in);
        leftOutAnimation = AnimationUtils.loadAnimation(context, R.anim.left_out);
        rightInAnimation = AnimationUtils.loadAnimation(context, R.anim.right_in);
        rightOutAnimation = AnimationUtils.loadAnimation(context, R.anim.right_out);

        // Inflating with this as root attaches the layout's views as children, so findViewById on
        // the next line can find the flipper.
        inflate(getContext(), R.layout.custom_slideshow, this);
        viewFlipper = (ViewFlipper) findViewById(R.id.slideshow_viewFlipper);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Set in the constructor too, so a slideshow created in code has it; onFling relies on it.
        viewFlipper = (ViewFlipper) findViewById(R.id.slideshow_viewFlipper);
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        // Always returns true, so this layout keeps getting the move and up events after
        // ACTION_DOWN. Without them the detector could never recognise a fling.
        return true;
    }

    private final Animation leftInAnimation;
    private final Animation leftOutAnimation;
    private final Animation rightInAnimation;
    private final Animation rightOutAnimation;

    class SlideShowFlingListener extends GestureDetector.SimpleOnGestureListener {
        public SlideShowFlingListener() {
            super();
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                // A leftward fling must end more than 10 px left of where it began and move faster
                // than 10 px/s horizontally. For example, going from x=300 to x=120 at -900 px/s
                // shows the next view.
                if (e1.getX() - e2.getX() > 10 && Math.abs(velocityX) > 10) {
                    viewFlipper.setInAnimation(leftInAnimation);
                    viewFlipper.setOutAnimation(leftOutAnimation);
                    viewFlipper.showNext();
                    return true;
                } else if (e2.getX() - e1.getX() > 10 && Math.abs(velocityX) > 10) {
                    viewFlipper.setInAnimation(rightInAnimation);
                    viewFlipper.setOutAnimation(rightOutAnimation);
                    viewFlipper.showPrevious();
                    // These are switched back after showPrevious has already started its
                    // transition. Any later showNext or showPrevious on the flipper therefore uses
                    // the left animations unless set again.
                    viewFlipper.setInAnimation(leftInAnimation);
                    viewFlipper.setOutAnimation(leftOutAnimation);
                    return true;
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
            return false;
        }
    }
}
