/*
 * Shows a short text in a custom tooltip layout inflated into a long-duration Toast, placed just
 * below an anchor view or, with no anchor, near the top right below the action bar. Building an
 * instance, directly or through the makeText factories, creates and positions the toast, and
 * show() then displays it. A single static Toast is shared by all instances, so building a new
 * tooltip cancels the previous one, and show() displays whichever toast was built last.
 */
package com.calrira.android.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.calrira.android.R;
import com.calrira.android.core.Utils;

public class CalriraTooltip {
    /**
     * Shared by every instance; it holds the last toast built so that the next build can cancel
     * it.
     */
    static Toast toast;

    public CalriraTooltip(@NonNull Context context, final int resId, final View anchor) {
        String text = context.getString(resId);
        showToast(context, text, anchor);
    }

    public CalriraTooltip(@NonNull Context context, String text, final View anchor) {
        showToast(context, text, anchor);
    }

    private void showToast(@NonNull Context context, String text, final View anchor) {
        // Cancelling first leaves at most one of these tooltips on screen when several are built
        // in a row.
        if(toast != null){
            toast.cancel();
        }
        toast = Toast.makeText(context, text, Toast.LENGTH_LONG);

        toast.setView(View.inflate(context, R.layout.tooltip, null));
        android.widget.TextView textView = (android.widget.TextView) toast.getView().findViewById(R.id.tooltip_text);
        textView.setText(text);
        if (anchor != null) {
            final int x = anchor.getLeft();
            final int y = anchor.getTop() + anchor.getHeight();
            // The x offset is the anchor's left minus 20 and y is its bottom, both in the anchor
            // parent's coordinates; e.g. left 100, top 40 and height 48 give offsets 80 and 88.
            toast.setGravity(Gravity.TOP | Gravity.LEFT, x - 20, y);
        } else {
            // Used only when the theme has no actionBarSize attribute; otherwise it is replaced by
            // the resolved height in pixels.
            int actionBarHeight = 60;
            TypedValue tv = new TypedValue();
            if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
                actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
            // With right gravity the x offset counts in from the right edge, here 45 dp; y sits 10
            // px below the action bar height.
            final int x = Utils.dp2px(45F);
            final int y = actionBarHeight + 10;
            toast.setGravity(Gravity.TOP | Gravity.RIGHT, x, y);
        }
    }

    public static CalriraTooltip makeText(@NonNull Context context, String text, final View anchor) {
        return new CalriraTooltip(context, text, anchor);
    }

    public static CalriraTooltip makeText(@NonNull Context context, int resId, final View anchor) {
        return new CalriraTooltip(context, resId, anchor);
    }

    public void show() {
        toast.show();
    }

}
