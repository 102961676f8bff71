/*
 * Chooses a typeface by name from the fontName attribute. Three known names map to typefaces
 * supplied by CalriraApplication. Any other name, including the default "Roboto", leaves the
 * inherited typeface as it is. The lookup runs once, from every constructor.
 */
package com.calrira.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.calrira.android.R;
import com.calrira.android.activities.CalriraApplication;

public class TextView extends AppCompatTextView {
    boolean customFlag = false;
    String fontName = "Roboto";
    public TextView(Context context) {
        super(context);
        applyAttributes(context, null);
    }

    public TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    public TextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(context, attrs);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray =
                    context.obtainStyledAttributes(attrs, R.styleable.uiTextView);

            customFlag = typedArray.getBoolean(R.styleable.uiTextView_customFlag, false);
            // hasValue keeps "Roboto" when the attribute is absent, so the switch below falls
            // through to default.
            fontName = typedArray.hasValue(R.styleable.uiTextView_fontName) ?
                    typedArray.getString(R.styleable.uiTextView_fontName) :
                    "Roboto";
            typedArray.recycle();
        }

        // Also runs for views created in code with attrs null, where fontName is still "Roboto"
        // and the typeface is left unchanged.
        switch (fontName) {
            case "Garage-Gothic":
                this.setTypeface(CalriraApplication.getGarageGothicTypeFace());
                break;
            case "Motlow":
                this.setTypeface(CalriraApplication.getMotlowTypeface());
                break;
            case "Myriad":
                this.setTypeface(CalriraApplication.getMyriadTypeface());
                break;
            default: break;
        }
    }
}
