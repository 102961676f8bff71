/*
 * A RadioGroup whose setError passes the error flag to every direct child that implements
 * IViewError. While the group is in error, it listens for the next checked change and clears the
 * error then.
 */
package com.calrira.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.calrira.android.interfaces.IViewError;

public class RadioGroup extends android.widget.RadioGroup implements IViewError {
	private boolean error = false;

	public RadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RadioGroup(Context context) {
		this(context, null);
	}

	@Override
	public void setError(boolean hasError) {
		if (this.error != hasError) {
			this.error = hasError;
			// Only direct children are reached; radio buttons nested deeper are not updated.
			for (int pos = 0; pos < getChildCount(); pos++) {
				View view = getChildAt(pos);
				if (view instanceof IViewError) {
					((IViewError) view).setError(error);
				}
			}
			if (this.error) {
				// This replaces any checked-change listener set earlier. The first check made
				// after an error removes this listener and clears the error for the group and its
				// children.
				setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(android.widget.RadioGroup radioGroup, int checkedId) {
						if (error) {
							setOnCheckedChangeListener(null);
							setError(false);
						}
					}
				});
			}
		}
	}
}
