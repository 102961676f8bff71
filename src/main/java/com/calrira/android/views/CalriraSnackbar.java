/*
 * Static helpers that build a design-library Snackbar on the given view, from either a string or a
 * string resource id, and show it at once.
 */
package com.calrira.android.views;

import android.support.design.widget.Snackbar;
import android.view.View;

public class CalriraSnackbar {
    public static void show(final View view, final String text, final int duration) {
        Snackbar.make(view, text, duration).show();
    }

    public static void show(final View view, final int resid, final int duration) {
        Snackbar.make(view, resid, duration).show();
    }
}
