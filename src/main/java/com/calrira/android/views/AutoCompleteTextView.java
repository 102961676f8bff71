package com.calrira.android.views;

import android.content.Context;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import com.calrira.android.R;
import com.calrira.android.interfaces.IViewError;

/**
 * Autocomplete field that shows an error look through the custom state_error drawable state.
 */
public class AutoCompleteTextView extends AppCompatAutoCompleteTextView implements IViewError {

    private static final int[] stateErrorAttrs = new int[] {R.attr.state_error};

    private boolean error = false;
    private TextWatcher errorWatcher;

    public AutoCompleteTextView(Context context) {
        super(context);
    }

    public AutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setError(boolean error) {
        // Acts only on a change of state, and the watcher is added once, so it is never attached
        // twice.
        if (this.error != error) {
            this.error = error;

            refreshDrawableState();
            if (this.error && errorWatcher == null) {
                // While in error, the first edit clears the error. The watcher stays attached and
                // calls setError(false), which does nothing when there is no error.
                addTextChangedListener(errorWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        setError(false);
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
        // Reserves one extra slot so mergeDrawableStates has room for state_error.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);

        if (error) {
            mergeDrawableStates(drawableState, stateErrorAttrs);
        }

        return drawableState;
    }
}
