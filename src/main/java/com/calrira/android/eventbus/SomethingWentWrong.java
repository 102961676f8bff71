package com.calrira.android.eventbus;

/**
 * A request failed for a reason other than the network, e.g. an answer that could not be read.
 */
public class SomethingWentWrong {
}
