package com.calrira.android.eventbus;

/**
 * A request failed because the server could not be reached.
 */
public class NoNetwork {
}
