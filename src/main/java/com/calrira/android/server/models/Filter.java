package com.calrira.android.server.models;

/**
 * A venue filter with a localised label and an icon URL. Venues list the ids of their filters.
 */
public class Filter {
    private String _id;
    private Translatable text;
    private String icon;

    public String getId() {
        return _id;
    }

    public Translatable getText() {
        return text;
    }

    public String getIcon() {
        return icon;
    }
}
