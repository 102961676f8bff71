package com.calrira.android.views.calendardays;

import com.calrira.android.server.models.TimeTableObject;

import java.util.List;

/**
 * Opening hours of a venue per weekday, day 0 being Sunday as in TimeTableObject.
 */
public class CalendarDaysHelper {
    private final String[] hours = new String[7];

    public CalendarDaysHelper(List<TimeTableObject> timetable) {
        if (timetable == null) {
            return;
        }
        for (TimeTableObject opening : timetable) {
            String span = opening.getOpen() + "-" + opening.getClose();
            int day = opening.getDay();
            hours[day] = hours[day] == null ? span : hours[day] + "\n" + span;
        }
    }

    public boolean isOpen(int day) {
        return hours[day] != null;
    }

    /**
     * "18:00-02:00" for each opening of that day, one a line, or null when closed.
     */
    public String getHours(int day) {
        return hours[day];
    }
}
