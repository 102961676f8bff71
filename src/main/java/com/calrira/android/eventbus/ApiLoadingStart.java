package com.calrira.android.eventbus;

/**
 * Posted when a request or a wait starts that the screen shows with its loading indicator.
 * A dismissable one may be cancelled by the user.
 */
public class ApiLoadingStart {

    private final boolean dissmisable;

    public ApiLoadingStart() {
        this(false);
    }

    public ApiLoadingStart(boolean dissmisable) {
        this.dissmisable = dissmisable;
    }

    public boolean isDissmisable() {
        return dissmisable;
    }
}
