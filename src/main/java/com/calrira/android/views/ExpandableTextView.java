/*
 * A layout with two children, a text view first and an arrow image second, that cuts long text to
 * three lines and shows an arrow that expands or collapses it. A tap on either child toggles the
 * state. setText marks a measure as pending. The next onMeasure then measures the full text, hides
 * the arrow if the text fits in three lines, and otherwise applies the line limit and shows the
 * arrow. Children are bound on the first measure or setText, so both must be present in that order
 * by then.
 */
package com.calrira.android.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calrira.android.R;

public class ExpandableTextView extends LinearLayout implements View.OnClickListener {

	ImageView toggleView;
	android.widget.TextView textView;
	private Drawable arrowUpDrawable;
	private Drawable arrowDownDrawable;

	public ExpandableTextView(Context context) {
		super(context);
		loadDrawables();
	}

	public ExpandableTextView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		loadDrawables();
	}

	public ExpandableTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		loadDrawables();
	}

	void loadDrawables() {
		// The field's declaration also gives 3, so each constructor starts from the same value.
		this.collapsedLines = 3;
		this.arrowDownDrawable = ContextCompat.getDrawable(getContext(), R.drawable.penlidis_arrow_down);
		this.arrowUpDrawable = ContextCompat.getDrawable(getContext(), R.drawable.penlidis_arrow_up);
	}

	@Override
	public void onClick(View v) {
		// Taps do nothing while the arrow is hidden, which is when the text fits within
		// collapsedLines.
		if (this.toggleView.getVisibility() != View.VISIBLE) {
			return;
		}

		this.collapsed = !this.collapsed;
		this.toggleView.setImageDrawable(this.collapsed ? arrowDownDrawable : arrowUpDrawable);
		if (this.collapsed) {
			// When collapsed, the arrow sits on a translucent gradient; when expanded, its
			// background is transparent.
			this.toggleView.setBackgroundResource(R.drawable.gradient_translucent);
		} else {
			this.toggleView.setBackgroundColor(getResources().getColor(R.color.transparent));
		}
		// Expanded means no line limit at all.
		this.textView.setMaxLines(this.collapsed ? this.collapsedLines : Integer.MAX_VALUE);
	}

	private boolean measurePending = true;
	private boolean collapsed = true;
	private int collapsedLines = 3;

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (this.textView == null) {
			this.bindViews();
		}

		// Line counting happens only on the first measure after a text change; every later pass
		// measures normally.
		if (!this.measurePending || getVisibility() == View.GONE) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}

		this.measurePending = false;

		// The arrow follows the state, which a new text keeps.
		this.toggleView.setImageDrawable(this.collapsed ? this.arrowDownDrawable : this.arrowUpDrawable);
		// Lifting the limit first lets getLineCount report the full length; e.g. a 5-line text
		// with collapsedLines 3 keeps the arrow and is then cut to 3 lines.
		this.textView.setMaxLines(Integer.MAX_VALUE);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		if (this.textView.getLineCount() <= this.collapsedLines) {
			this.toggleView.setBackgroundColor(getResources().getColor(R.color.transparent));
			this.toggleView.setVisibility(View.GONE);
			this.toggleView.setOnClickListener(null);
			return;
		}

		if (this.collapsed) {
			this.textView.setMaxLines(this.collapsedLines);
		}

		this.toggleView.setVisibility(View.VISIBLE);
		// Put back in case a shorter text removed it.
		this.toggleView.setOnClickListener(this);
		// A second measure is needed because maxLines or the arrow's visibility changed after the
		// first pass.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private void bindViews() {
		this.textView = (android.widget.TextView) getChildAt(0);
		// Both children share this view as their listener, so a tap on the text toggles too.
		this.textView.setOnClickListener(this);
		this.toggleView = (ImageView) getChildAt(1);
		this.toggleView.setOnClickListener(this);
	}

	public void setText(String text) {
		this.measurePending = true;

		if (this.textView == null) {
			this.bindViews();
		}

		// Surrounding whitespace is trimmed, and text must not be null.
		this.textView.setText(text.trim());
	}

	public CharSequence getText() {
		// Before the children are bound, an empty string is returned.
		if (this.textView == null) {
			return "";
		}
		return this.textView.getText();
	}
}
