/*
 * Builds and shows custom dialogs with no system title, a transparent window background and a
 * custom animation, returning the shown Dialog so the caller can dismiss it later. Three overloads
 * differ only in layout and buttons: title, message and two buttons; title, message and one button
 * with the negative hidden; or a message-only info layout with a single button. Each button first
 * calls the optional IPrompt listener, then dismisses the dialog.
 */
package com.calrira.android.core;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.calrira.android.R;
import com.calrira.android.interfaces.IPrompt;

public class CalriraPrompt {
    /**
     * Title and message go through Html.fromHtml, so they may carry simple HTML markup, while
     * button labels are set as plain text.
     */
    public static Dialog showPrompt(String title, String message, String positiveText, String negativeText, Context context, IPrompt listener) {
        final Dialog dialog = new Dialog(context);
        // Must run before setContentView, since Android rejects window feature requests once
        // content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window window = dialog.getWindow();
        // A transparent window lets the layout's own background and shape show instead of the
        // default dialog frame.
        window.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
        window.setWindowAnimations(R.style.dialog_animation);
        dialog.setContentView(R.layout.alert_dialog_calrira);

        ((TextView) dialog.findViewById(R.id.title)).setText(Html.fromHtml(title));
        ((TextView) dialog.findViewById(R.id.message)).setText(Html.fromHtml(message));
        ((Button) dialog.findViewById(R.id.positive)).setText(positiveText);
        ((Button) dialog.findViewById(R.id.negative)).setText(negativeText);

        dialog.findViewById(R.id.positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional; with null the button only dismisses the dialog.
                if (listener != null) {
                    listener.onPositiveClicked();
                }
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNegativeClicked();
                }
                dialog.dismiss();
            }
        });

        dialog.show();

        // Returned after show(), so the dialog is already visible when the caller gets it.
        return dialog;
    }

    /**
     * Uses the same two-button layout but hides the negative button with GONE, so only the
     * positive action can be tapped.
     */
    public static Dialog showPrompt(String title, String message, String positiveText, Context context, IPrompt listener) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
        window.setWindowAnimations(R.style.dialog_animation);
        dialog.setContentView(R.layout.alert_dialog_calrira);

        ((TextView) dialog.findViewById(R.id.title)).setText(Html.fromHtml(title));
        ((TextView) dialog.findViewById(R.id.message)).setText(Html.fromHtml(message));
        ((Button) dialog.findViewById(R.id.positive)).setText(positiveText);
        ((Button) dialog.findViewById(R.id.negative)).setVisibility(View.GONE);


        dialog.findViewById(R.id.positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPositiveClicked();
                }
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNegativeClicked();
                }
                dialog.dismiss();
            }
        });

        dialog.show();

        return dialog;
    }

    /**
     * Loads the separate info_dialog_calrira layout, which is only queried for a message and a
     * positive button, so no title or negative listener is set.
     */
    public static Dialog showPrompt(String message, String positiveText, Context context, IPrompt listener) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
        window.setWindowAnimations(R.style.dialog_animation);
        dialog.setContentView(R.layout.info_dialog_calrira);

        ((TextView) dialog.findViewById(R.id.message)).setText(Html.fromHtml(message));
        ((Button) dialog.findViewById(R.id.positive)).setText(positiveText);

        dialog.findViewById(R.id.positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPositiveClicked();
                }

                dialog.dismiss();
            }
        });

        dialog.show();

        return dialog;
    }
}
