package com.calrira.android.eventbus;

/**
 * A new notification of the given type arrived; the drawer shows a badge for it.
 */
public class BadgeAdd {

    private final String type;

    public BadgeAdd(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
