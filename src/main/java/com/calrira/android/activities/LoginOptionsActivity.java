/*
 * Login screen for an email or username with a password. Submitting validates both fields and
 * posts them to the login endpoint. On success it saves the user and token and tags analytics,
 * Branch, Rollbar and Crashlytics. It then opens the places screen, or for an unverified account
 * the validation screen for a result. The Facebook button logs in nothing here: it finishes with
 * RESULT_OK so the landing screen starts Facebook sign-in itself.
 */
package com.calrira.android.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.calrira.android.R;
import com.calrira.android.core.Analytics;
import com.calrira.android.core.Navigation;
import com.calrira.android.core.SavedData;
import com.calrira.android.fragments.WaitingFragmentDialog;
import com.calrira.android.models.User;
import com.calrira.android.server.API;
import com.calrira.android.server.ApiErrorResult;
import com.calrira.android.server.ApiResult;
import com.calrira.android.server.NetCallback;
import com.calrira.android.server.models.Client;
import com.calrira.android.views.Button;
import com.calrira.android.views.EditText;
import com.calrira.android.views.SocialButton;
import com.google.gson.JsonObject;
import com.rollbar.android.Rollbar;

import io.branch.referral.Branch;

/**
 * Handles clicks for submit, forgot password and the Facebook button; the layout comes from
 * getLayoutResId.
 */
public class LoginOptionsActivity extends CalriraActivity implements View.OnClickListener {

    private EditText usernameField;
    private EditText passwordField;
    private TextInputLayout usernameLayout;
    private TextInputLayout passwordLayout;
    private SocialButton facebookButton;
    private Button loginSubmitButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        usernameField = (EditText) findViewById(R.id.loginOptions_username);
        usernameLayout = (TextInputLayout) findViewById(R.id.loginOptions_usernameTextInputLayout);
        passwordField = (EditText) findViewById(R.id.loginOptions_password);
        passwordLayout = (TextInputLayout) findViewById(R.id.loginOptions_passwordTextInputLayout);
        // Masks the password characters as they are typed.
        passwordField.setTransformationMethod(new PasswordTransformationMethod());

        facebookButton = (SocialButton) findViewById(R.id.loginOptions_loginFb);
        facebookButton.setOnClickListener(this);

        loginSubmitButton = (Button) findViewById(R.id.loginOptions_loginEmailSubmit);
        loginSubmitButton.setOnClickListener(this);

        findViewById(R.id.loginOptions_loginForgotPassword).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loginOptions_loginEmailSubmit:
                // Invalid input shakes the submit button and sends nothing; the field errors are
                // set inside validateInputs.
                if (!validateInputs()) {
                    loginSubmitButton.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake_error));
                    return;
                }
                // Body keys are password and usernameOrEmail; the username field may hold either
                // an email or a username.
                final JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("password", passwordField.getText().toString());
                jsonObject.addProperty("usernameOrEmail", usernameField.getText().toString());

                // A new dialog for each submit; every callback path below dismisses it.
                final Dialog dialog = WaitingFragmentDialog.createDialog(this);
                dialog.show();
                API.getApi(false).login(jsonObject).enqueue(new NetCallback<ApiResult<Client>>() {
                    @Override
                    public void onSuccess(ApiResult<Client> response) {
                        onLoginResult(response);
                    }

                    public void onLoginResult(ApiResult<Client> apiResult) {
                        dialog.dismiss();
                        // A reply that carries an error message shows it as is and saves nothing.
                        if (apiResult.getError() != null) {
                            Toast.makeText(LoginOptionsActivity.this, apiResult.getError(), Toast.LENGTH_LONG).show();
                        } else {
                            // The returned client's id serves as the user id for API, Analytics
                            // and Branch.
                            API.setFbId(apiResult.getResult().get_id());
                            User user = new User();
                            user.setClient(apiResult.getResult());
                            user.setUserId(apiResult.getResult().get_id());
                            SavedData.updateUser(user);
                            SavedData.setToken(apiResult.getToken());
                            Analytics.setUserId(apiResult.getResult().get_id());
                            Analytics.identify(user.getClient());
                            Analytics.openApp();
                            Branch.getInstance(getApplicationContext()).setIdentity(user.getUserId());
                            // A client without details is reported without a name and email, as
                            // setCrashlyticsUser does.
                            Rollbar.setPersonData(user.getClient().get_id(), user.getClient().getDetails() != null ? user.getClient().getDetails().getDisplayName() : null, user.getClient().getDetails() != null ? user.getClient().getDetails().getEmail() : null);
                            setCrashlyticsUser(user.getClient());
                            // An unverified account goes to validation with its email as
                            // arg_user_email; onActivityResult sends a RESULT_OK from there on to
                            // the places screen.
                            if (apiResult.getResult().getVerified()) {
                                Navigation.goToPlacesClear(LoginOptionsActivity.this);
                            } else {
                                final Intent intent = new Intent(LoginOptionsActivity.this, ValidateAccountActivity.class);
                                intent.putExtra("arg_user_email", apiResult.getResult().getDetails().getEmail());
                                startActivityForResult(intent, ValidateAccountActivity.VALIDATE_ACCOUNT);
                                overridePendingTransition(0, 0);
                            }
                        }

                    }

                    @Override
                    public void onGeneralError() {
                        super.onGeneralError();
                        dialog.dismiss();
                    }

                    @Override
                    public void onApiError(ApiErrorResult apiErrorResult) {
                        dialog.dismiss();
                        Toast.makeText(LoginOptionsActivity.this, apiErrorResult.getError(), Toast.LENGTH_LONG).show();
                    }
                });
                break;
            case R.id.loginOptions_loginForgotPassword:
                Navigation.goToForgetPassword(this);
                break;
            case R.id.loginOptions_loginFb:
                // Result intent carries no data; the landing screen replays its Facebook button on
                // RESULT_OK under LOGIN_WITH_EMAIL_RESULT.
                final Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A validated account goes on to the places screen, as a verified one does above.
        if (requestCode == ValidateAccountActivity.VALIDATE_ACCOUNT && resultCode == RESULT_OK) {
            Navigation.goToPlacesClear(this);
        }
    }

    /**
     * Same mapping as the landing screen's copy: undefined for missing details, sex code 2 as
     * male, 1 as female, anything else unknown.
     */
    private void setCrashlyticsUser(Client client) {
        Crashlytics.setUserIdentifier(client.get_id());
        Crashlytics.setUserEmail(client.getDetails() != null ? client.getDetails().getEmail() : "undefined");
        Crashlytics.setUserName(client.getDetails() != null ? client.getDetails().getName() : "undefined");
        Crashlytics.setString("age", client.getDetails() != null ? client.getDetails().getAge() : "undefined");
        if (client.getDetails() != null && client.getDetails().getSex().equals("2"))
            Crashlytics.setString("sex", "male");
        else if (client.getDetails() != null && client.getDetails().getSex().equals("1"))
            Crashlytics.setString("sex", "female");
        else
            Crashlytics.setString("sex", "unknown");
    }

    /**
     * Checks both fields without stopping at the first, so both errors can show at once. Only
     * emptiness is tested, so a lone space passes. Each error is shown on the layout and flagged
     * on the field itself.
     */
    private boolean validateInputs() {
        boolean areValid = true;
        if (usernameField.getText().toString().isEmpty()) {
            usernameLayout.setError(getString(R.string.login_options_email_required));
            usernameLayout.setErrorEnabled(true);
            usernameField.setError(true);
            areValid = false;
        }
        if (passwordField.getText().toString().isEmpty()) {
            passwordLayout.setError(getString(R.string.login_options_password_required));
            passwordLayout.setErrorEnabled(true);
            passwordField.setError(true);
            areValid = false;
        }
        return areValid;
    }

    /**
     * Layout resource supplied to the base class through this hook.
     */
    @Override
    int getLayoutResId() {
        return R.layout.a_login_options;
    }
}
