package com.calrira.android.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.calrira.android.R;
import com.calrira.android.views.fancytextclock.FancyTextClock;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * Circular countdown to the next 07:00, drawn as an arc with a FancyTextClock inside. It
 * reschedules itself every second as its own Runnable while it is attached to a window.
 */
public class ClockTimeRemaining extends LinearLayout implements Runnable{

    // Paint objects for drawing
    private final Paint progressPaint = new Paint();
    private final Paint backgroundPaint = new Paint();
    // Bounds for the arc
    private RectF arcBounds;
    // Center and radius of the circle
    private int centerX, centerY, radius;

    private float minutesRemaining;
    /**
     * 24 × 60 minutes.
     */
    private final int minutesPerDay = 1440;
    private float sweepAngle = 0;

    private WeakReference<Handler> handlerRef;

    private FancyTextClock textClock;

    public ClockTimeRemaining(Context context) {
        super(context);

        init();
    }

    public ClockTimeRemaining(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public ClockTimeRemaining(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);

        final LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View childView = layoutInflater.inflate(R.layout.view_clock_time_remaining_children, this, true);
        textClock = (FancyTextClock) childView.findViewById(R.id.clockTimeRemaining_textClock);

        // Enable drawing on the view
        setWillNotDraw(false);

        // Initialize Paint for progress arc
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setColor(ContextCompat.getColor(getContext(), R.color.app_strong)); // Set the color
        progressPaint.setStrokeWidth(10); // Set the stroke width for the outline

        // Initialize Paint for background circle
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setColor(ContextCompat.getColor(getContext(), R.color.light_blue)); // Set the background color
        backgroundPaint.setStrokeWidth(5); // Set the stroke width for the background

        final Calendar now = Calendar.getInstance();
        final Calendar nowNextDay7 = Calendar.getInstance();
        // From 07:00 onward the target is tomorrow at 07:00. Before 07:00 it is 07:00 today. For
        // example, 22:30 leaves 8 h 30 m and 05:00 leaves 2 h.
        if (now.get(Calendar.HOUR_OF_DAY) < 24 && now.get(Calendar.HOUR_OF_DAY) >= 7) {
            nowNextDay7.add(Calendar.DAY_OF_MONTH, 1);
            nowNextDay7.set(Calendar.HOUR_OF_DAY, 7);
            nowNextDay7.set(Calendar.MINUTE, 0);
            nowNextDay7.set(Calendar.SECOND, 0);
        } else {
            nowNextDay7.set(Calendar.HOUR_OF_DAY, 7);
            nowNextDay7.set(Calendar.MINUTE, 0);
            nowNextDay7.set(Calendar.SECOND, 0);
        }

        long millis = nowNextDay7.getTimeInMillis() - now.getTimeInMillis();

        final long hours = TimeUnit.MILLISECONDS.toHours(millis);
        // Minutes and seconds are remainders within the hour and within the minute. For example,
        // 8,130,000 ms gives 2 h 15 m 30 s.
        final long minutes = TimeUnit.MILLISECONDS.toMinutes(millis) -
                TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis));
        final long seconds = TimeUnit.MILLISECONDS.toSeconds(millis) -
                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis));

        // total minutes
        minutesRemaining = (hours * 60) + minutes;
        // The arc grows as the deadline nears: 1440 minutes left gives 0°, 720 gives 180° and 0
        // gives 360°. minutesRemaining is a float, so the division keeps its fraction.
        sweepAngle = 360 - (minutesRemaining / minutesPerDay) * 360;

        textClock.initialize((int) hours, (int) minutes, (int) seconds);

        // The Handler binds to the constructing thread's Looper, so run executes on that thread.
        handlerRef = new WeakReference<>(new Handler());
        if (handlerRef.get() != null) {
            handlerRef.get().postDelayed(this, 1000);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Get the width and height of the view
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        // Height follows width so the circle's bounds are square. The measured size set by super
        // is left unchanged.
        final int height = width; // Equal height for circular shape

        // Calculate the center and radius
        centerX = width / 2;
        centerY = height / 2;
        // The 10 px progress stroke is centred on the radius and reaches 5 px outward, so a 5 px
        // inset keeps it inside the view.
        radius = Math.min(centerX, centerY) -5; // for some margin

        // Set arc bounds to fit the circle
        arcBounds = new RectF();
        arcBounds.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
    }

    /**
     * The arc starts at -90°, which is 12 o'clock, and sweeps clockwise by sweepAngle.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Draw the background circle
        canvas.drawCircle(centerX, centerY, radius, backgroundPaint);

        // Draw the arc based on the calculated sweep angle
        canvas.drawArc(arcBounds, -90, sweepAngle, false, progressPaint); // -90 to start from the top
    }

    /**
     * Repeats the calculation from init. The text clock is updated through post and the arc
     * through postInvalidate, both of which accept calls from any thread.
     */
    @Override
    public void run() {
        final Calendar now = Calendar.getInstance();
        final Calendar nowNextDay7 = Calendar.getInstance();
        if (now.get(Calendar.HOUR_OF_DAY) < 24 && now.get(Calendar.HOUR_OF_DAY) >= 7) {
            nowNextDay7.add(Calendar.DAY_OF_MONTH, 1);
            nowNextDay7.set(Calendar.HOUR_OF_DAY, 7);
            nowNextDay7.set(Calendar.MINUTE, 0);
            nowNextDay7.set(Calendar.SECOND, 0);
        } else {
            nowNextDay7.set(Calendar.HOUR_OF_DAY, 7);
            nowNextDay7.set(Calendar.MINUTE, 0);
            nowNextDay7.set(Calendar.SECOND, 0);
        }

        final long millis = nowNextDay7.getTimeInMillis() - now.getTimeInMillis();

        final long hours = TimeUnit.MILLISECONDS.toHours(millis);
        final long minutes = TimeUnit.MILLISECONDS.toMinutes(millis) -
                TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis));
        final long seconds = TimeUnit.MILLISECONDS.toSeconds(millis) -
                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis));

        minutesRemaining = (hours * 60) + minutes;
        sweepAngle = 360 - (minutesRemaining / minutesPerDay) * 360;

        textClock.post(new Runnable() {
            @Override
            public void run() {
                textClock.setTime((int) hours, (int) minutes, (int) seconds);
            }
        });

        postInvalidate();

        // Schedules the next tick 1 s later for as long as the Handler is still referenced.
        if (handlerRef.get() != null) {
            handlerRef.get().postDelayed(this, 1000);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Ticks again after a detach stopped them.
        if (handlerRef.get() != null) {
            handlerRef.get().removeCallbacks(this);
            handlerRef.get().postDelayed(this, 1000);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // A detached clock stops ticking, so the pending tick no longer holds the view and its
        // activity.
        if (handlerRef.get() != null) {
            handlerRef.get().removeCallbacks(this);
        }
        super.onDetachedFromWindow();
    }
}
