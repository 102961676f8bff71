/*
 * Prefills the field with the stored username, checks its length on the submit tap and posts it
 * through updateUsername. On success the server's client object replaces the one in the stored
 * user. The screen then closes through onBackPressed, which also hides the keyboard.
 */
package com.calrira.android.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.calrira.android.R;
import com.calrira.android.core.Analytics;
import com.calrira.android.core.SavedData;
import com.calrira.android.models.User;
import com.calrira.android.server.API;
import com.calrira.android.server.ApiErrorResult;
import com.calrira.android.server.ApiResult;
import com.calrira.android.server.NetCallback;
import com.calrira.android.server.models.Client;
import com.calrira.android.views.EditText;
import com.google.gson.JsonObject;

/**
 * Lets the user change their username. The server refuses a taken username, and the new value is
 * stored only after the server accepts it.
 */
public class UpdateUserProfileUsername extends CalriraActivity implements View.OnClickListener {
    EditText usernameEdit;
    TextInputLayout usernameInputLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionLogo.setVisibility(View.GONE);
        toolbarTitle.setText(R.string.user_profile_update_username);
        toolbarTitle.setVisibility(View.VISIBLE);

        findViewById(R.id.updateUserProfile_updateProfile).setOnClickListener(this);
        usernameEdit = ((EditText) findViewById(R.id.updateUserProfileUsername_newUsername));
        usernameInputLayout = ((TextInputLayout) findViewById(R.id.updateUserProfileUsername_newUsernameTextInputLayout));

        // Prefilled, so submitting unchanged sends the current name back to the server.
        usernameEdit.setText(SavedData.getUser().getClient().getDetails().getUsername());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    int getLayoutResId() {
        return R.layout.a_update_user_profile_username;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.updateUserProfile_updateProfile:
                String username = usernameEdit.getText().toString();
                // Checks length only, without trimming: "user1" with five characters shows the
                // error and sends nothing, while "user12" is sent. Spaces count toward the six.
                if (username.length() <= 5) {
                    showError(getString(R.string.username_more_than_6_chars));
                } else {
                    // The error is cleared before the request, so a stale length error does not
                    // stay shown while waiting.
                    usernameEdit.setError(false);
                    usernameInputLayout.setErrorEnabled(false);
                    updateUsername(username);
                }
                break;
        }
    }

    /**
     * Marks the field and its layout and shows the given text; only the length check calls it, and
     * server errors go to a toast instead.
     */
    private void showError(String error) {
        usernameEdit.setError(true);
        usernameInputLayout.setErrorEnabled(true);
        usernameInputLayout.setError(error);
    }

    private void updateUsername(String username) {
        JsonObject body = new JsonObject();
        body.addProperty("username", username);

        API.getApi(true).setUsername(body).enqueue(new NetCallback<ApiResult<Client>>() {
            @Override
            public void onSuccess(ApiResult<Client> result) {
                Toast.makeText(UpdateUserProfileUsername.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                // The stored user changes only here, after the server accepted the name, and takes
                // the client the server returned rather than the typed text.
                User user = SavedData.getUser();
                user.setClient(result.getResult());
                SavedData.updateUser(user);
                Analytics.updateUsername();
                // Closes the screen and hides the keyboard, the same path as the back button.
                onBackPressed();
            }

            @Override
            public void onApiError(ApiErrorResult result) {
                Toast.makeText(UpdateUserProfileUsername.this, result.getError(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
