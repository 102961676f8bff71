/*
 * Integer codes 0 to 4 naming app-wide events: session expiry, loader hide and show, logout and no
 * network.
 */
package com.calrira.android.core;

public class CalriraMessages {
    public static final int CALRIRA_SESSION_EXPIRED = 0;
    public static final int LOADER_HIDE = 1;
    public static final int LOADER_SHOW = 2;
    public static final int LOGGED_OUT = 3;
    public static final int NOT_NETWORK = 4;
}
