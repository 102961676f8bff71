package com.calrira.android.activities;

import android.os.Bundle;
import android.view.View;

import com.calrira.android.R;
import com.calrira.android.core.Analytics;
import com.calrira.android.core.Navigation;
import com.calrira.android.core.SavedData;
import com.calrira.android.server.models.ClientDetails;
import com.calrira.android.views.TextView;

/**
 * Shows the user's details and leads to the screens that change the name, the username and the
 * password.
 */
public class UserProfileActivity extends CalriraActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionLogo.setVisibility(View.GONE);
        toolbarTitle.setText(R.string.sidebar_profile);
        toolbarTitle.setVisibility(View.VISIBLE);

        findViewById(R.id.userProfile_changeName).setOnClickListener(this);
        findViewById(R.id.userProfile_changeUsername).setOnClickListener(this);
        findViewById(R.id.userProfile_changePassword).setOnClickListener(this);

        Analytics.goToMyProfile();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Bound on every resume, so a change saved by an update screen shows on return.
        ClientDetails details = SavedData.getUser().getClient().getDetails();
        ((TextView) findViewById(R.id.userProfile_name)).setText(details.getName());
        ((TextView) findViewById(R.id.userProfile_username)).setText(details.getUsername());
        ((TextView) findViewById(R.id.userProfile_email)).setText(details.getEmail());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Slides the screen out to the right, the opposite way it came in from the drawer.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    int getLayoutResId() {
        return R.layout.a_user_profile;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.userProfile_changeName:
                Navigation.goToUpdateUserProfileName(this);
                break;
            case R.id.userProfile_changeUsername:
                Navigation.goToUpdateUserProfileUsername(this);
                break;
            case R.id.userProfile_changePassword:
                Navigation.goToUpdateUserProfilePassword(this);
                break;
        }
    }
}
