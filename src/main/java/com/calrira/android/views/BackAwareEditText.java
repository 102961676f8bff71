package com.calrira.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

// extend EditText to detect back press event in order to detect the keyboard hide event
public class BackAwareEditText extends EditText {

    // event receiver interface
    public interface BackPressedListener {
        void onImeBack(BackAwareEditText ctrl);
    }

    private BackPressedListener backPressedListener;

    public BackAwareEditText(Context context) {
        super(context);
    }

    public BackAwareEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BackAwareEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Runs before the IME consumes the key, so a back press that hides the keyboard is still seen
     * here. The listener fires on ACTION_UP only, so one press notifies once.
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // give listener a chance to respond to event

        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK &&
                event.getAction() == KeyEvent.ACTION_UP) {
            if (backPressedListener != null) {
                backPressedListener.onImeBack(this);
            }
        }

        // return base result
        return super.dispatchKeyEvent(event);
    }

    /**
     * Only one listener is held. Passing null stops notifications.
     */
    public void setBackPressedListener(BackPressedListener listener) {
        this.backPressedListener = listener;
    }
}
