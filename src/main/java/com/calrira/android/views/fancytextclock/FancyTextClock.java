package com.calrira.android.views.fancytextclock;

import android.content.Context;
import android.util.AttributeSet;

import com.calrira.android.core.Utils;
import com.calrira.android.views.TextView;

/**
 * Shows a time span as "HH:MM:SS". It does not tick by itself: the owner calls setTime.
 */
public class FancyTextClock extends TextView {

    public FancyTextClock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initialize(int hours, int minutes, int seconds) {
        setTime(hours, minutes, seconds);
    }

    public void setTime(int hours, int minutes, int seconds) {
        setText(Utils.zeroPad(hours) + ":" + Utils.zeroPad(minutes) + ":" + Utils.zeroPad(seconds));
    }
}
