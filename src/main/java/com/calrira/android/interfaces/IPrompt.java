/*
 * Receives which of a prompt's two choices, positive or negative, was clicked.
 */
package com.calrira.android.interfaces;

public interface IPrompt {

    void onPositiveClicked();

    void onNegativeClicked();

}
