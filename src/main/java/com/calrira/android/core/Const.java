/*
 * Holds one shared string constant, the sentTokenToServer key.
 */
package com.calrira.android.core;

public class Const {
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
}
