/*
 * Validates the new password on the submit tap, posts it to the server, and on success shows the
 * server's message and closes through onBackPressed, which also hides the keyboard. Error states
 * are reset on each tap so only the failing check stays marked.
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
import com.calrira.android.server.API;
import com.calrira.android.server.ApiErrorResult;
import com.calrira.android.server.ApiResult;
import com.calrira.android.server.NetCallback;
import com.calrira.android.views.EditText;
import com.google.gson.JsonObject;

/**
 * Lets the user set a new password, typed twice. It is changed only after the server accepts it.
 */
public class UpdateUserProfilePassword extends CalriraActivity implements View.OnClickListener {
    EditText passwordEdit;
    TextInputLayout passwordInputLayout;
    EditText passwordConfirmEdit;
    TextInputLayout passwordConfirmInputLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionLogo.setVisibility(View.GONE);
        toolbarTitle.setText(R.string.user_profile_update_password);
        toolbarTitle.setVisibility(View.VISIBLE);

        findViewById(R.id.updateUserProfile_updateProfile).setOnClickListener(this);
        passwordEdit = ((EditText) findViewById(R.id.updateUserProfilePassword_newPassword));
        passwordInputLayout = ((TextInputLayout) findViewById(R.id.updateUserProfilePassword_newPasswordTextInputLayout));
        passwordConfirmEdit = ((EditText) findViewById(R.id.updateUserProfilePassword_newPasswordConfirm));
        passwordConfirmInputLayout = ((TextInputLayout) findViewById(R.id.updateUserProfilePassword_newPasswordConfirmTextInputLayout));
    }

    /**
     * Finishes the screen through super first, then hides the keyboard from the focused view, if
     * any, so it does not stay up over the previous screen. The success callback reuses this path.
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
        return R.layout.a_update_user_profile_password;
    }

    @Override
    public void onClick(View v) {
        // Only the submit button is wired to this listener; any other id falls through and does
        // nothing.
        switch (v.getId()) {
            case R.id.updateUserProfile_updateProfile:
                // The confirmation error is cleared on every tap, since only the mismatch branch
                // sets it again.
                passwordConfirmEdit.setError(false);
                passwordConfirmInputLayout.setErrorEnabled(false);
                // At least 6 characters, as on sign-up, and the same text in both fields.
                if (passwordEdit.length() <= 5) {
                    // Five characters or fewer fail: "abcde" is rejected and "abcdef" goes on to
                    // the match check. Spaces count, as the text is not trimmed.
                    passwordEdit.setError(true);
                    passwordInputLayout.setErrorEnabled(true);
                    passwordInputLayout.setError(getString(R.string.register_email_password_more_than_6_characters_required));
                } else if (!passwordEdit.getText().toString().equals(passwordConfirmEdit.getText().toString())) {
                    // The length check passed, so its error is cleared while the confirmation
                    // field is marked.
                    passwordEdit.setError(false);
                    passwordInputLayout.setErrorEnabled(false);
                    passwordConfirmEdit.setError(true);
                    passwordConfirmInputLayout.setErrorEnabled(true);
                    passwordConfirmInputLayout.setError(getString(R.string.register_email_password_confirmation_failed));
                } else {
                    passwordEdit.setError(false);
                    passwordInputLayout.setErrorEnabled(false);
                    JsonObject body = new JsonObject();
                    // The text is sent exactly as typed; the confirmation field is only compared,
                    // never sent.
                    body.addProperty("password", passwordEdit.getText().toString());

                    API.getApi(true).setPassword(body).enqueue(new NetCallback<ApiResult<Object>>() {
                        @Override
                        public void onSuccess(ApiResult<Object> result) {
                            Toast.makeText(UpdateUserProfilePassword.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                            Analytics.updatePassword();
                            onBackPressed();
                        }

                        @Override
                        public void onApiError(ApiErrorResult result) {
                            // On an API error both fields keep their text and the screen stays
                            // open, so the user can tap again.
                            Toast.makeText(UpdateUserProfilePassword.this, result.getError(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                break;
        }
    }
}
