/*
 * AppCompatButton subclass whose constructors pass their arguments straight to the superclass and
 * add no behaviour of their own.
 */
package com.calrira.android.views;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

public class Button extends AppCompatButton {

    boolean flag = false;
    private String fontName = "Roboto";

    public Button(Context context) {
        super(context);
    }

    public Button(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Button(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
