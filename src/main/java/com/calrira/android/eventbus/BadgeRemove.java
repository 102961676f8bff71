package com.calrira.android.eventbus;

/**
 * The notifications of the given type were seen; the drawer drops its badge.
 */
public class BadgeRemove {

    private final String type;

    public BadgeRemove(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
