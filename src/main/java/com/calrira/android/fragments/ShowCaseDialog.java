/*
 * Shows one-time tutorial overlays as full-screen translucent dialogs. showStateAction checks a
 * flag in private shared preferences and writes it before showing anything. It then displays a
 * layout whose state action button pulses until the dialog is dismissed. A tap on that button, or
 * anywhere on the root view, closes the overlay.
 */
package com.calrira.android.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.calrira.android.R;

public class ShowCaseDialog {

    /**
     * Builds the dialog without showing it: no title and a transparent background. The layout must
     * contain a view with the id rootView, since that view is looked up and made to dismiss the
     * dialog on tap.
     */
    private static Dialog createShowCaseDialog(Context context, int layoutRes) {
        //create dialog
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //set transparent background and content
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.transparent)));
        dialog.setContentView(layoutRes);


        View rootView = dialog.findViewById(R.id.rootView);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    public static void showStateAction(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("SHOWCASE_PREFS", Context.MODE_PRIVATE);
        if (!prefs.getBoolean("SHOWCASE_STATE_ACTION", false)) {
            // The flag is written before the dialog shows, so the overlay appears at most once
            // while the preference is kept, even if the user never taps it.
            prefs.edit().putBoolean("SHOWCASE_STATE_ACTION", true).apply();
            final Dialog dialog = createShowCaseDialog(context, R.layout.a_places_showcase_state_action);
            Animation bounceAnim = AnimationUtils.loadAnimation(context, R.anim.scale_up);
            // The scale animation repeats forever and reverses on each cycle, so the button grows
            // and shrinks continuously.
            bounceAnim.setRepeatCount(Animation.INFINITE);
            bounceAnim.setRepeatMode(Animation.REVERSE);
            dialog.findViewById(R.id.placesActivityShowCase_stateActionButton).startAnimation(bounceAnim);
            dialog.findViewById(R.id.placesActivityShowCase_stateActionButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
