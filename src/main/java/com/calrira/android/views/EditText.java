/*
 * A TextInputEditText subclass that declares IViewError and adds no members; its three
 * constructors pass straight to the superclass.
 */
package com.calrira.android.views;

import android.content.Context;
import android.util.AttributeSet;

import com.calrira.android.interfaces.IViewError;

public class EditText extends TextInputEditText implements IViewError {

    public EditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public EditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditText(Context context) {
        super(context);
    }

}
