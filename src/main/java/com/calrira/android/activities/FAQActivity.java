package com.calrira.android.activities;

import android.os.Bundle;
import android.view.View;

import com.calrira.android.R;

/**
 * The app's questions and answers, opened from the drawer.
 */
public class FAQActivity extends CalriraActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionLogo.setVisibility(View.GONE);
        toolbarTitle.setText(R.string.sidebar_faq);
        toolbarTitle.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Slides the screen out to the right, the opposite way it came in from the drawer.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    int getLayoutResId() {
        return R.layout.a_faq;
    }
}
