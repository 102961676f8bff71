/*
 * Lets the user change their display name. onCreate pre-fills the field with the saved name, and
 * the update button checks the length before sending the new name to the server. On success, the
 * returned client replaces the one in the saved user. The screen then closes through
 * onBackPressed, which also hides the keyboard.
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
import com.calrira.android.server.models.ClientDetails;
import com.calrira.android.views.EditText;
import com.google.gson.JsonObject;

public class UpdateUserProfileName extends CalriraActivity implements View.OnClickListener {
    EditText nameEdit;
    TextInputLayout nameInputLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionLogo.setVisibility(View.GONE);
        toolbarTitle.setText(R.string.user_profile_update_name);
        toolbarTitle.setVisibility(View.VISIBLE);

        // Requires a saved user with client details; the current name is appended to the empty
        // field as its starting text.
        ClientDetails details = SavedData.getUser().getClient().getDetails();
        findViewById(R.id.updateUserProfile_updateProfile).setOnClickListener(this);
        nameEdit = ((EditText) findViewById(R.id.updateUserProfilePassword_newName));
        nameInputLayout = ((TextInputLayout) findViewById(R.id.updateUserProfilePassword_newNameTextInputLayout));

        nameEdit.append(details.getName());
    }

    /**
     * Hides the soft keyboard for whichever view has focus. This applies both to a real back press
     * and to the call made after a successful update.
     */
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
        return R.layout.a_update_user_profile_name;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.updateUserProfile_updateProfile:
                // A name needs at least 6 characters. "abcde" (5) is rejected and the error is
                // shown, while "abcdef" (6) is sent.
                if (nameEdit.length() <= 5) {
                    nameEdit.setError(true);
                    nameInputLayout.setErrorEnabled(true);
                    nameInputLayout.setError(getString(R.string.username_more_than_6_chars));
                } else {
                    nameEdit.setError(false);
                    nameInputLayout.setErrorEnabled(false);
                    JsonObject body = new JsonObject();
                    body.addProperty("name", nameEdit.getText().toString());

                    API.getApi(true).setName(body).enqueue(new NetCallback<ApiResult<Client>>() {
                        @Override
                        public void onSuccess(ApiResult<Client> result) {
                            onNameUpdated(result);
                        }

                        // Shows the server's message, stores the returned client in the saved
                        // user, logs the change and then leaves the screen.
                        public void onNameUpdated(ApiResult<Client> result) {
                            Toast.makeText(UpdateUserProfileName.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                            User user = SavedData.getUser();
                            user.setClient(result.getResult());
                            SavedData.updateUser(user);
                            Analytics.updateName();
                            onBackPressed();
                        }

                        // On an API error the field is emptied and the error is shown, so the user
                        // must type the name again.
                        @Override
                        public void onApiError(ApiErrorResult result) {
                            nameEdit.setText("");
                            Toast.makeText(UpdateUserProfileName.this, result.getError(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                break;
        }
    }
}
