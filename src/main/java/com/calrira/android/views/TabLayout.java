/*
 * Builds a row of equal-width tabs from a string-array attribute. Each label is inflated from a
 * layout attribute as a TextView, with a 1 dp semi-transparent divider between neighbours. Every
 * tab's tag holds its index: a click reads it, setSelectedTab selects only that tab, then tells
 * the listener. With no string array the constructor returns early and tabs stays null, so
 * setSelectedTab must not be called then.
 */
package com.calrira.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.calrira.android.R;

public class TabLayout extends LinearLayout implements View.OnClickListener {
    public TabLayout(Context context) {
        this(context, null);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);

        // Attributes are read by their position in R.styleable.TabLayout: 0 is the tab layout, 1
        // the label array and 3 the divider padding. Position 2 is not read here.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TabLayout);
        final int layoutResId = typedArray.getResourceId(0, -1);
        final int stringListResId = typedArray.getResourceId(1, -1);
        final int itemPadding = typedArray.getDimensionPixelSize(3, 0);
        typedArray.recycle();

        if (stringListResId == -1) {
            return;
        }

        // Converts 1 dp to pixels, for example 3 px at a display density of 3.0.
        int dividerWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, getResources().getDisplayMetrics());

        LayoutInflater inflater = LayoutInflater.from(getContext());
        String[] labels = getResources().getStringArray(stringListResId);
        int count = labels.length;

        tabs = new View[count];

        for (int i = 0; i < count; i++) {
            if (i != 0) {
                View divider = new View(getContext());
                LayoutParams layoutParams = new LayoutParams(dividerWidth, LayoutParams.MATCH_PARENT);
                // The divider is inset by itemPadding at top and bottom, so it is shorter than the
                // row.
                layoutParams.topMargin = itemPadding;
                layoutParams.bottomMargin = itemPadding;
                divider.setLayoutParams(layoutParams);
                divider.setBackgroundColor(ContextCompat.getColor(context, R.color.semi_transparent));

                addView(divider);
            }

            android.widget.TextView textView = (android.widget.TextView) inflater.inflate(layoutResId, this, false);
            textView.setText(labels[i]);

            // Width 0 with weight 1 shares out the width left after the fixed 1 dp dividers
            // equally among tabs. For example, 3 tabs in 302 px with two 1 px dividers get 100 px
            // each.
            LayoutParams layoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
            layoutParams.weight = 1;
            textView.setLayoutParams(layoutParams);
            textView.setTag(i);
            textView.setOnClickListener(this);

            addView(textView);

            // tabs holds only the TextViews, so its index matches the label index, not the child
            // index, which also counts dividers.
            tabs[i] = textView;
        }
    }

    public interface TabListener {
        void onTabSelected(int position);
    }

    TabListener listener;
    View[] tabs;

    public void setListener(TabListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v.getTag() instanceof Integer) {
            int position = (Integer) v.getTag();
            setSelectedTab(position);
        }
    }

    /**
     * The position is not range-checked. A value outside 0 to length−1 deselects every tab and is
     * still passed to the listener, which is also called when the tab was already selected.
     */
    public void setSelectedTab(int position) {
        int length = tabs.length;

        for (int i = 0; i < length; i++) {
            tabs[i].setSelected(i == position);
        }

        if (listener != null) {
            listener.onTabSelected(position);
        }
    }
}
