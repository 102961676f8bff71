/*
 * Drives an existing ImageView as a slideshow over a list of URLs loaded through a Glide
 * RequestManager; it is not itself a View. A Handler runs slideRunnable intervalMillis after each
 * image is shown; the runnable moves the index forward cyclically and loads the next image. Since
 * each finished load reposts the runnable, the 5 second wait counts from display, not from the
 * last tick. A swipe moves forward or back at once and drops the pending tick. The constructor
 * loads nothing itself, so the first tick, after 5 seconds, loads index 1.
 */
package com.calrira.android.views;

import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;
import com.calrira.android.core.Utils;

import java.util.List;

public class SlideShowImageView {
    private final int intervalMillis = 5000;
    private int screenWidth = Utils.getScreenWidth();
    private int currentIndex = 0;
    private final Handler handler;
    private final ImageView imageView;
    private final String[] urls;
    private final RequestManager requestManager;
    private final Runnable slideRunnable;
    private final GestureDetector gestureDetector = new GestureDetector(new SwipeGestureListener());

    class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * A swipe must travel more than 70 px horizontally, at more than 100 px/s.
         */
        private final int swipeThreshold = 70;
        private final int velocityThreshold = 100;

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (e1 == null || e2 == null)
                return false;

            if (e1.getX() - e2.getX() > swipeThreshold && Math.abs(velocityX) > velocityThreshold) {
                showNext();
                return true;
            } else if (e2.getX() - e1.getX() > swipeThreshold && Math.abs(velocityX) > velocityThreshold) {
                showPrevious();
                return true;
            }

            return false;
        }
    }

    public SlideShowImageView(final ImageView imageView, List<String> urls, RequestManager requestManager) {
        slideRunnable = new Runnable() {
            @Override
            public void run() {
                // With 3 URLs the index runs 0, 1, 2, 0. The list must not be empty, because a
                // length of 0 makes this modulo divide by zero.
                currentIndex = (currentIndex + 1) % SlideShowImageView.this.urls.length;
                loadCurrentImage();
            }
        };

        this.imageView = imageView;
        // The list is copied into an array, so later changes to the caller's list don't reach the
        // slideshow.
        this.urls = new String[urls.size()];
        urls.toArray(this.urls);
        this.requestManager = requestManager;

        // Handler() binds to the calling thread's Looper, so the constructor must run on a thread
        // that has one, such as the main thread.
        handler = new Handler();

        handler.postDelayed(slideRunnable, intervalMillis);

        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                gestureDetector.onTouchEvent(motionEvent);
                // Consuming every touch lets the detector see whole gestures. It also means click
                // listeners on the ImageView are not called.
                return true;
            }
        });
    }

    private void loadCurrentImage() {
        // Uses a custom ViewTarget so that finishing the load can re-arm the timer. A load that
        // never reaches onResourceReady leaves the slideshow stopped until the next swipe.
        requestManager.load(urls[currentIndex])
                .crossFade()
                .centerCrop()
                .into(new ViewTarget<ImageView, GlideDrawable>(imageView) {
                    @Override
                    public void onResourceReady(GlideDrawable glideDrawable, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        showDrawable(glideDrawable, glideAnimation);
                    }

                    public void showDrawable(final GlideDrawable drawable, GlideAnimation<? super GlideDrawable> animation) {
                        view.setImageDrawable(drawable.getCurrent());

                        handler.postDelayed(slideRunnable, intervalMillis);
                    }
                });
    }

    private void showPrevious() {
        // Going back from index 0 wraps to the last one; with 4 URLs it becomes 3.
        currentIndex = (currentIndex - 1 < 0)?urls.length - 1:currentIndex - 1;
        handler.removeCallbacks(slideRunnable);
        loadCurrentImage();
    }

    private void showNext () {
        currentIndex = (currentIndex + 1) % urls.length;
        // Dropping the pending tick stops an automatic advance from coming right after the swipe.
        // The load started here posts the next tick.
        handler.removeCallbacks(slideRunnable);
        loadCurrentImage();
    }
}
