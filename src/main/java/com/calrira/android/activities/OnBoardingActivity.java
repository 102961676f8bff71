/*
 * Runs a four-page on-boarding pager with a dots indicator, and Back, Skip, Next and Continue
 * controls. onPageSelected keeps the dots, the indicator row and the Continue button in step with
 * the page shown. It runs from the page-change listener, which is attached only between onResume
 * and onPause, and once directly in onResume. Skip and Continue both finish the activity, but
 * Continue first starts registration unless the intent's "from" extra is "drawer".
 */
package com.calrira.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.view.View;
import android.widget.RelativeLayout;

import com.calrira.android.R;
import com.calrira.android.fragments.OnBoardingSlideFragment;
import com.calrira.android.views.Button;
import com.calrira.android.views.Dots;

/**
 * Main on-boarding activity, it shows the on-boarding slides.
 */
public class OnBoardingActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {

    static {
        // Runs once when the class loads, before any layout is inflated, so AppCompat can use
        // vector drawables referenced from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private ViewPager pager;
    private PagerAdapter pagerAdapter;
    /**
     * Mirrors the pager's current page and is updated only in onPageSelected.
     */
    private int currentPage = 0;

    private Dots dots;
    private Button continueButton;
    private RelativeLayout indicators;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_on_boarding);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        pager = (ViewPager) findViewById(R.id.pager);
        pagerAdapter = new OnBoardingPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);

        dots = (Dots) findViewById(R.id.onBoarding_dots);
        // Four dots, matching the four pages that getCount returns.
        dots.initialize(4).setSelected(currentPage);

        indicators = (RelativeLayout) findViewById(R.id.onBoarding_indicators);

        continueButton = (Button) findViewById(R.id.onBoarding_continueBtn);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue goes on to the step-by-step sign-up, unless opened from the drawer.
                if (!"drawer".equals(getIntent().getStringExtra("from")))
                    startActivity(new Intent(OnBoardingActivity.this, RegisterUsernameActivity.class));
                finish();
            }
        });

        findViewById(R.id.onBoarding_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike Continue, Skip never starts registration; it just closes the screen.
                finish();
            }
        });

        findViewById(R.id.onBoarding_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the last page this asks for index 4, which ViewPager clamps to the last valid
                // page, so nothing moves.
                pager.setCurrentItem(pager.getCurrentItem() + 1);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is added on every resume and removed on every pause, so it is never
        // registered twice. The dots and buttons are then set for the page shown, which may have
        // changed while paused or been restored after a rotation.
        pager.addOnPageChangeListener(this);
        onPageSelected(pager.getCurrentItem());
    }

    @Override
    protected void onPause() {
        super.onPause();
        pager.removeOnPageChangeListener(this);
    }

    @Override
    public void onBackPressed() {
        // Back steps one page backwards, for example from 2 to 1, and leaves the screen only from
        // page 0.
        if (pager.getCurrentItem() == 0) {
            super.onBackPressed();
        } else {
            pager.setCurrentItem(pager.getCurrentItem() - 1);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        dots.setSelected(currentPage);

        // Pages 0 to 2 show the indicator row, and page 3, the last of four, shows Continue
        // instead. The threshold has to change along with getCount.
        continueButton.setVisibility(position < 3 ? View.GONE : View.VISIBLE);
        indicators.setVisibility(position < 3 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Each page is a new slide fragment built from its index. As a state adapter, it can drop
     * off-screen fragments and rebuild them later.
     */
    class OnBoardingPagerAdapter extends FragmentStatePagerAdapter {

        public OnBoardingPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return getSlideFragment(position);
        }

        public OnBoardingSlideFragment getSlideFragment(int position) {
            return OnBoardingSlideFragment.getInstance(position);
        }

        @Override
        public int getCount() {
            // This has to match the dot count in onCreate and the threshold of 3 in
            // onPageSelected.
            return 4;
        }
    }
}
