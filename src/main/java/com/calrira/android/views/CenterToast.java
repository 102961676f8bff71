/*
 * Builds platform toasts centered on screen and keeps only the newest one showing.
 */
package com.calrira.android.views;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Toast that always stays in center.
 */
public class CenterToast extends Toast {

    /**
     * Last toast built by either makeText method; volatile, so a build on one thread sees the
     * toast stored by another.
     */
    private static volatile Toast lastToast;

    public CenterToast(Context context) {
        super(context);
    }

    public static Toast makeText (Context context, CharSequence text, int duration) {
        final Toast toast = Toast.makeText(context, text, duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        // Cancelling the previous toast first means a quick run of messages shows only the latest
        // instead of queueing.
        if (lastToast != null) {
            lastToast.cancel();
        }
        lastToast = toast;
        return toast;
    }

    public static Toast makeText (Context context, int resId, int duration) {
        final Toast toast = Toast.makeText(context, resId, duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        if (lastToast != null) {
            lastToast.cancel();
        }
        lastToast = toast;
        return toast;
    }
}
