/*
 * Treats every text set on it as HTML: each setText parses the string with Html.fromHtml and
 * stores the result as spannable, with clickable links shown in white.
 */
package com.calrira.android.views;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;

import com.calrira.android.R;

/**
 * TextView that renders its text as HTML.
 */
public class HTMLTextView extends TextView {

    public HTMLTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Make links clickable
        setMovementMethod(LinkMovementMethod.getInstance());
        // Auto-linking is off, so only links written in the markup become clickable.
        setAutoLinkMask(0);
        setLinkTextColor(getResources().getColor(R.color.white));
    }

    public HTMLTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HTMLTextView(Context context) {
        this(context, null);
    }

    @Override
    public void setText(final CharSequence text, final BufferType type) {
        // The caller's buffer type is replaced by SPANNABLE, so LinkMovementMethod can act on the
        // parsed link spans.
        super.setText(Html.fromHtml(text.toString()), BufferType.SPANNABLE);
    }
}
