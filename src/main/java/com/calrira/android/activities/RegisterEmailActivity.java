/*
 * Last registration step. It takes an optional email and checks it against Android's email pattern
 * when one is given, then sends the sign-up request built from the extras collected by the earlier
 * steps. On success it stores the returned client, id and token through SavedData and API. On a
 * missing extra, a result error or an API error, it shows a message, returns to the landing screen
 * and finishes. A general network error only shows a message and leaves the screen open.
 */
package com.calrira.android.activities;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.util.Patterns;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.calrira.android.R;
import com.calrira.android.core.Navigation;
import com.calrira.android.core.SavedData;
import com.calrira.android.models.User;
import com.calrira.android.server.API;
import com.calrira.android.server.ApiErrorResult;
import com.calrira.android.server.ApiResult;
import com.calrira.android.server.NetCallback;
import com.calrira.android.server.models.Client;
import com.calrira.android.server.models.ClientDetailsForSignInEmail;
import com.calrira.android.views.EditText;

public class RegisterEmailActivity extends RegisterActivity {

    private EditText emailInput;
    private TextInputLayout emailLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        emailInput = (EditText)findViewById(R.id.registerEmail_email);
        emailLayout = (TextInputLayout)findViewById(R.id.registerEmail_emailTextInputLayout);
        findViewById(R.id.register_nextButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String email = emailInput.getText().toString();

                // An empty field is allowed and signs up with a null email.
                if(email.isEmpty()){
                    // sign up without email;
                    signUp(null);
                }else{
                    // A non-empty address that fails the pattern shows the error and shakes the
                    // field; no request is sent.
                    if(!isValidEmail(email)){
                        emailLayout.setError("Email is not valid.");
                        emailLayout.setErrorEnabled(true);
                        emailInput.setError(true);
                        emailInput.startAnimation(AnimationUtils.loadAnimation(RegisterEmailActivity.this, R.anim.shake_error));
                    }else{
                        signUp(email);
                    }
                }

            }
        });

    }

    /**
     * Matches the whole input against Patterns.EMAIL_ADDRESS, so text that merely contains an
     * address returns false.
     */
    public boolean isValidEmail(CharSequence target) {
        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    private void signUp(String email) {

        Bundle bundle = getIntent().getExtras();

        // All five keys written by the username, password, demographics and phone verification
        // steps must be present. If the extras are missing or lack any of them, the user is sent
        // back to the landing screen.
        if(bundle == null || !(bundle.containsKey("uniqueName") && bundle.containsKey("password") &&
                bundle.containsKey("birthday") && bundle.containsKey("gender") &&
                bundle.containsKey("unique_phone_id"))){// something went wrong pass to main activity and user can try again.
            Toast.makeText(this, getString(R.string.something_went_wrong_please_try_again), Toast.LENGTH_SHORT).show();
            Navigation.gotToLandingRegisterLoginActivity(this);
            finish();
            return;

        }

        // The email comes from the argument, not the extras, and may be null.
        ClientDetailsForSignInEmail signInDetails = new ClientDetailsForSignInEmail(bundle.getString("uniqueName"),
                                                                             email,
                                                                             bundle.getString("birthday"),
                                                                             bundle.getString("gender"),
                                                                             bundle.getString("password"));

        API.getApi(true).signup(signInDetails).enqueue(new NetCallback<ApiResult<Client>>() {
            @Override
            public void onSuccess(ApiResult<Client> response) {
                handleSignUpResult(response);
            }

            public void handleSignUpResult(ApiResult<Client> result) {
                // A response carrying an error is handled like an API error: message, landing
                // screen, finish.
                if(result.getError() != null) {
                    Toast.makeText(RegisterEmailActivity.this, result.getError(), Toast.LENGTH_LONG).show();
                    Navigation.gotToLandingRegisterLoginActivity(RegisterEmailActivity.this);
                    finish();
                    return;
                }
//              save current user.
                User user = SavedData.getUser();
                if(user == null){
                    user = new User();
                }
                user.setUserId(result.getResult().get_id());
                user.setClient(result.getResult());

                // Stores the new token and passes the client's id to API.setFbId before the user
                // is saved.
                SavedData.setToken(result.getToken());
                API.setFbId(result.getResult().get_id());

                SavedData.updateUser(user);

                Navigation.gotToLandingRegisterLoginActivity(RegisterEmailActivity.this);
                finish();
            }

            @Override
            public void onApiError(ApiErrorResult error) {
                Toast.makeText(RegisterEmailActivity.this, error.getError(), Toast.LENGTH_LONG).show();
                Navigation.gotToLandingRegisterLoginActivity(RegisterEmailActivity.this);
                finish();
            }

            @Override
            public void onGeneralError() {
                super.onGeneralError();
                Toast.makeText(RegisterEmailActivity.this, R.string.something_went_wrong_with_server, Toast.LENGTH_LONG).show();
            }
        });
    }


    @Override
    int getLayoutId() {
        return R.layout.a_register_optional_email;
    }
}
