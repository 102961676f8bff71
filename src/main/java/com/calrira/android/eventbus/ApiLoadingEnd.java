package com.calrira.android.eventbus;

/**
 * Posted when the request or wait that posted ApiLoadingStart has ended.
 */
public class ApiLoadingEnd {
}
