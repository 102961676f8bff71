/*
 * Gates one-time hints by a trigger string recorded in the show_case_prefs preferences, keyed by
 * the trimmed trigger.
 */
package com.calrira.android.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import com.calrira.android.interfaces.IPrompt;

public class ShowCase {

    public static void toast(Context context, String trigger)
    {
        SharedPreferences showCasePrefs = context.getSharedPreferences("show_case_prefs", Context.MODE_PRIVATE);

        if(!showCasePrefs.contains(trigger.trim()))
        {
            Toast.makeText(context, trigger, Toast.LENGTH_LONG).show();
            // The key is the trimmed trigger, while the toast shows it untrimmed. commit writes
            // synchronously, so a quick second call already sees the key.
            showCasePrefs.edit().putBoolean(trigger.trim(), true).commit();
        }
    }

    public static boolean dialog(Context context, String trigger, String title, String description, Drawable icon, IPrompt prompt)
    {
        SharedPreferences showCasePrefs = context.getSharedPreferences("show_case_prefs", Context.MODE_PRIVATE);
        // True when the trigger is not yet recorded; this check does not record it.
        return !showCasePrefs.contains(trigger.trim());
    }

}
