/*
 * Adds an error drawable state to the design-library text field. setError(true) merges state_error
 * into the drawable state so state-list drawables can show it, and registers a TextWatcher that
 * clears the error at the next edit. Work happens only when the flag actually changes, so repeated
 * setError(true) calls register one watcher.
 */
package com.calrira.android.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import com.calrira.android.R;
import com.calrira.android.interfaces.IViewError;

public class TextInputEditText extends android.support.design.widget.TextInputEditText implements IViewError {
    private static final int[] ERROR_STATE_SET = {
            R.attr.state_error
    };

    private boolean flag = false;
    private boolean error = false;
    private String fontFamily = "Roboto";

    @Override
    public void setError(boolean error) {
        if (this.error != error) {
            this.error = error;
            refreshDrawableState();

            if (this.error) {
                this.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        // The watcher removes itself before clearing the error, so each error
                        // state gets exactly one watcher and none stay behind after the first
                        // edit.
                        TextInputEditText.this.removeTextChangedListener(this);
                        TextInputEditText.this.setError(false);
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
            }
        }
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Asks for one extra slot, which is the room mergeDrawableStates needs to append
        // state_error.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (error)
            mergeDrawableStates(drawableState, ERROR_STATE_SET);

        return drawableState;
    }

    public TextInputEditText(Context context) {
        super(context);
    }

    public TextInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextInputEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
