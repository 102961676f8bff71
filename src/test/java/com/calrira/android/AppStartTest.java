/*
 * Checks that the landing screen's first launch starts the onboarding screen while its email,
 * login and Facebook buttons stay visible, and that a later launch starts nothing.
 */
package com.calrira.android;

import android.content.Intent;
import android.view.View;

import com.calrira.android.activities.LandingRegisterLoginActivity;
import com.calrira.android.activities.OnBoardingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends AppTest {

    @Test
    public void firstLaunchOpensOnboardingOnceThenShowsTheLandingButtons() {
        ActivityController<LandingRegisterLoginActivity> first = Robolectric.buildActivity(LandingRegisterLoginActivity.class).setup();
        LandingRegisterLoginActivity landing = first.get();
        Intent next = shadowOf(landing).getNextStartedActivity();
        assertEquals(OnBoardingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(View.VISIBLE, landing.findViewById(R.id.registerLogin_registerEmail).getVisibility());
        assertEquals(View.VISIBLE, landing.findViewById(R.id.registerLogin_loginOptions).getVisibility());
        assertEquals(View.VISIBLE, landing.findViewById(R.id.registerLogin_registerFb).getVisibility());
        // The first screen is fully torn down before the second is built, so the second launch can
        // only see what the first launch left behind outside the activity; starting no screen then
        // shows that onboarding is asked for once.
        first.pause().stop().destroy();

        LandingRegisterLoginActivity again = Robolectric.buildActivity(LandingRegisterLoginActivity.class).setup().get();
        assertNull(shadowOf(again).getNextStartedActivity());
    }
}
