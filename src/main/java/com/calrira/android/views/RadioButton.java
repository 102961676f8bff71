/*
 * An AppCompat radio button with an error state. setError adds the custom state_error attribute to
 * its drawable state, so a state-list drawable can style it, and unchecks the button when the
 * error turns on.
 */
package com.calrira.android.views;

import android.content.Context;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;

import com.calrira.android.R;
import com.calrira.android.interfaces.IViewError;

public class RadioButton extends AppCompatRadioButton implements IViewError {
	private boolean flag = false;
	private boolean error = false;
	/**
	 * Extra state merged into the drawable state while error is true.
	 */
	private static final int[] ERROR_STATE_SET = {R.attr.state_error};
	private String fontFamily = "Roboto";

	public RadioButton(Context context) {
		super(context);
	}

	public RadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void setError(boolean hasError) {
		// A repeat call with the same value does nothing, not even a drawable refresh.
		if (this.error != hasError) {
			this.error = hasError;
			if (this.error) {
				setChecked(false);
			}
			refreshDrawableState();
		}
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		// One extra slot is reserved so the merge has room for state_error.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if (error) {
			mergeDrawableStates(drawableState, ERROR_STATE_SET);
		}
		return drawableState;
	}
}
