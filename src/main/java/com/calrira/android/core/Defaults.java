package com.calrira.android.core;

/**
 * Constants that is used as default across the whole project
 */
public final class Defaults
{
    public static final String PRIVATE_KEY = "1234567890";
    public static final int CONNECT_TIMEOUT_MILLIS = 15000; // 15s
    public static final int READ_TIMEOUT_MILLIS = 20000; // 20s

    /**
     * Private constructor, because this class holds only static constants and is never
     * instantiated.
     */
    private Defaults()
    {
    }
}
