/*
 * Checks the typed email and, if it matches the platform email pattern, posts it to the
 * forgot-password endpoint. A success shows the server's message and closes the screen; an error
 * keeps the screen open for another try.
 */
package com.calrira.android.activities;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.util.Patterns;
import android.view.View;
import android.widget.Toast;

import com.calrira.android.R;
import com.calrira.android.server.API;
import com.calrira.android.server.ApiErrorResult;
import com.calrira.android.server.ApiResult;
import com.calrira.android.server.NetCallback;
import com.calrira.android.views.EditText;
import com.google.gson.JsonObject;

/**
 * Asks the server to send a new password to the email address of an account.
 */
public class ForgotPasswordActivity extends CalriraActivity implements View.OnClickListener {
    EditText emailEdit;
    TextInputLayout emailInputLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionLogo.setVisibility(View.GONE);
        toolbarTitle.setText(R.string.forgot_password_title);
        toolbarTitle.setVisibility(View.VISIBLE);

        findViewById(R.id.forgotPassword_send).setOnClickListener(this);
        emailEdit = ((EditText) findViewById(R.id.forgotPassword_email));
        emailInputLayout = ((TextInputLayout) findViewById(R.id.forgotPassword_emailTextInputLayout));
    }

    @Override
    int getLayoutResId() {
        return R.layout.a_forgot_password;
    }

    @Override
    public void onClick(View v) {
        // Trimmed first, so leading or trailing spaces neither fail the pattern nor reach the
        // server.
        String email = emailEdit.getText().toString().trim();
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailEdit.setError(true);
            emailInputLayout.setErrorEnabled(true);
            emailInputLayout.setError(getString(R.string.forgot_password_email_not_valid));
            return;
        }
        // A previous error is cleared before sending, so it does not stay shown while the request
        // runs or after an API error.
        emailEdit.setError(false);
        emailInputLayout.setErrorEnabled(false);
        JsonObject body = new JsonObject();
        body.addProperty("email", email);

        // Each valid tap sends its own request; nothing here blocks a second tap while one is
        // pending.
        API.getApi(true).forgotPassword(body).enqueue(new NetCallback<ApiResult<Object>>() {
            @Override
            public void onSuccess(ApiResult<Object> result) {
                // The text shown comes from the server's message field, not from app resources.
                Toast.makeText(ForgotPasswordActivity.this, result.getMessage(), Toast.LENGTH_LONG).show();
                finish();
            }

            @Override
            public void onApiError(ApiErrorResult result) {
                Toast.makeText(ForgotPasswordActivity.this, result.getError(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
