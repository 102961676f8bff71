/*
 * Builds a clickable horizontal row from view_socialbutton: an icon button and a text button.
 * Their icon, text, text size and colours come from styled attributes, over a rounded_edges
 * background tinted with the background colour. Both inner buttons are made non-clickable, so taps
 * fall through to this layout and one click listener on it covers the whole row. getView returns
 * the view that inflate gave back.
 */
package com.calrira.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.calrira.android.R;

public class SocialButton extends LinearLayout {
    private final View view;
    public SocialButton(Context context) {
        this(context, null);
    }

    public SocialButton(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public SocialButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setClickable(true);
        setOrientation(HORIZONTAL);
        // inflate with attachToRoot true returns the root passed in, so view is this layout
        // itself, and the children are added to it.
        view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_socialbutton, this, true);

        // Without attrs only the inflated layout appears, with its own defaults and no background
        // set here.
        if (attrs != null) {
            TypedArray typedArray =
                    context.obtainStyledAttributes(attrs, R.styleable.socialbutton);

            Drawable icon = typedArray.getDrawable(R.styleable.socialbutton_socialIcon);
            String text = typedArray.getString(R.styleable.socialbutton_socialText);
            // The default is 15 raw pixels, not dp, and the size is applied below in pixels.
            int textSize = typedArray.getDimensionPixelSize(R.styleable.socialbutton_socialTextSize, 15);
            int backgroundColor = typedArray.getColor(R.styleable.socialbutton_socialBackgroundColor, Color.WHITE);
            int textColor = typedArray.getColor(R.styleable.socialbutton_socialTextColor, Color.WHITE);
            Drawable background;

            ImageButton socialButton_icon = (ImageButton) view.findViewById(R.id.socialButton_icon);
            socialButton_icon.setImageDrawable(icon);
            // A non-clickable child doesn't consume the tap, so the click reaches this layout,
            // which was made clickable above.
            socialButton_icon.setClickable(false);

            Button socialButton_text = (Button) view.findViewById(R.id.socialButton_text);
            socialButton_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            socialButton_text.setText(text);
            socialButton_text.setTextColor(textColor);
            socialButton_text.setClickable(false);

            background = ContextCompat.getDrawable(context, R.drawable.rounded_edges);
            // Tints the drawable by laying backgroundColor over its pixels through a PorterDuff
            // colour filter.
            background.setColorFilter(backgroundColor, PorterDuff.Mode.SRC_OVER);

            // setBackground exists from API 16. Older devices use setBackgroundDrawable instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                view.setBackground(background);
            } else {
                view.setBackgroundDrawable(background);
            }

            typedArray.recycle();
        }
    }

    public View getView() {
        return view;
    }
}
