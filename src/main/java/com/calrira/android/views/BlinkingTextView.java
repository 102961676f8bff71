/*
 * Makes up to three randomly chosen characters of the view's initial text flicker by briefly
 * blanking them. Each pass hides each chosen character with even odds, shows the result, then
 * schedules the next pass, so the chain keeps itself running. Passes start from the constructor,
 * start again on attach and stop on detach.
 */
package com.calrira.android.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

import java.util.Random;

public class BlinkingTextView extends android.widget.TextView {

    /**
     * Bound to the Looper of the thread that builds the view; passes run there and call setText.
     */
    final Handler handler = new Handler();

    String text = null;
    final int firstIndex;
    final int secondIndex;
    final int thirdIndex;
    boolean firstCharBlinked = false;
    boolean secondCharBlinked = false;
    boolean thirdCharBlinked = false;

    private final Runnable blinkRunnable = new Runnable() {

        public void run() {
            Random rnd = new Random();
            // Each pass starts from the stored text, so a character blanked in one pass shows
            // again in the next unless it is picked again.
            String currText = text;
            if (!firstCharBlinked) {
                if (rnd.nextInt(100) < 50) {
                    // replace swaps every copy of that character, not just the one at the index:
                    // with text "HELLO" and firstIndex 2, both L's blank and the pass shows "HE
                    // O".
                    currText = currText.replace(currText.charAt(firstIndex), ' ');
                }
                firstCharBlinked = true;
            }

            if (!secondCharBlinked) {
                if (rnd.nextInt(100) < 50) {
                    currText = currText.replace(currText.charAt(secondIndex), ' ');
                }
                secondCharBlinked = true;
            }

            if (!thirdCharBlinked) {

                if (rnd.nextInt(100) < 50) {
                    currText = currText.replace(currText.charAt(thirdIndex), ' ');
                }
                thirdCharBlinked = true;
            }

            // All three flags are set by now, so each of these steps runs and clears its flag, and
            // every pass gives each index a fresh 50% chance.
            if (firstCharBlinked) {
                setText(currText);
                firstCharBlinked = false;
            }

            if (secondCharBlinked) {
                setText(currText);
                secondCharBlinked = false;
            }

            if (thirdCharBlinked) {
                setText(currText);
                thirdCharBlinked = false;
            }

            // nextInt(200) gives 0 to 199, so passes come 150 to 349 ms apart.
            handler.postDelayed(blinkRunnable, new Random().nextInt(200) + 150);
        }
    };

    public BlinkingTextView(Context context) {
        this(context, null);
    }

    public BlinkingTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The indices are chosen once, at construction, from the initial text.
     */
    public BlinkingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Keeps the text as set at construction. Each pass overwrites the view with a version of
        // this text, so later setText calls from outside do not change what blinks.
        text = (String) getText();
        if (text != null && !text.isEmpty()) {
            // The first pass waits 200 to 399 ms.
            handler.postDelayed(blinkRunnable, new Random().nextInt(200) + 200);
        }
        int length = text == null ? 0 : text.length();
        Random random = new Random();
        // An empty text gets index 0 and never blinks.
        firstIndex = random.nextInt(Math.max(length, 1));
        secondIndex= random.nextInt(Math.max(length, 1));
        thirdIndex= random.nextInt(Math.max(length, 1));

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts the passes again after a detach stopped them.
        handler.removeCallbacks(blinkRunnable);
        // With any earlier post removed, only one chain of passes runs, even though the
        // constructor also posted one.
        if (text != null && !text.isEmpty()) {
            handler.postDelayed(blinkRunnable, new Random().nextInt(200) + 200);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // A detached view stops blinking, so the pending pass no longer holds it.
        handler.removeCallbacks(blinkRunnable);
        super.onDetachedFromWindow();
    }
}
