package com.calrira.android.views.calendardays;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrira.android.R;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * One column per weekday, starting at the locale's first day: the day's short name and, on open
 * days, its hours. Open days use the strong colour, closed days the inactive one.
 */
public class CalendarDaysLayout extends LinearLayout {

    public CalendarDaysLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setDays(CalendarDaysHelper helper) {
        removeAllViews();
        String[] names = new DateFormatSymbols().getShortWeekdays();
        int first = Calendar.getInstance().getFirstDayOfWeek();
        for (int i = 0; i < 7; i++) {
            // Calendar days run 1 (Sunday) to 7, the helper's 0 to 6.
            int day = (first - 1 + i) % 7;
            TextView column = new TextView(getContext());
            column.setGravity(Gravity.CENTER_HORIZONTAL);
            column.setText(helper.isOpen(day) ? names[day + 1] + "\n" + helper.getHours(day) : names[day + 1]);
            column.setTextColor(ContextCompat.getColor(getContext(), helper.isOpen(day) ? R.color.app_strong : R.color.app_inactive));
            addView(column, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }
}
