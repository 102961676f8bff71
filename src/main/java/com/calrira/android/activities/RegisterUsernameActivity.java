/*
 * First registration step. It takes a username limited to 15 characters with no whitespace,
 * rejects anything shorter than six locally, then asks the server through usernameCheck whether it
 * is taken. A free name starts the extras chain with a new Bundle holding only uniqueName and
 * opens RegisterPasswordActivity. A taken name or an API error is shown on the field with the
 * shake animation, and a general error shows a toast.
 */
package com.calrira.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.calrira.android.R;
import com.calrira.android.core.Navigation;
import com.calrira.android.server.API;
import com.calrira.android.server.ApiErrorResult;
import com.calrira.android.server.ApiResult;
import com.calrira.android.server.NetCallback;
import com.calrira.android.server.models.UsernameCheck;
import com.calrira.android.views.EditText;

public class RegisterUsernameActivity extends RegisterActivity {

    private EditText usernameInput;
    private TextInputLayout usernameLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        usernameInput = (EditText)findViewById(R.id.registerUsername_username);
        usernameLayout = (TextInputLayout)findViewById(R.id.registerUsername_usernameTextInputLayout);

        findViewById(R.id.register_nextButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkUsername();
            }
        });

        // Same filters as the password step: at most 15 characters, and an insertion with any
        // whitespace is dropped whole, so pasting "ab cd" adds nothing.
        InputFilter[] filters = new InputFilter[]{new InputFilter.LengthFilter(15), new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    if (Character.isWhitespace(source.charAt(i))) {
                        return "";
                    }
                }

                return null;
            }
        }};

        usernameInput.setFilters(filters);
    }

    private void checkUsername(){
        final String username = usernameInput.getText().toString();


        // Short names fail here without a network call; the error state is cleared only when this
        // length check passes.
        if(username == null || username.length() < 6){
            usernameLayout.setError("Username must be at least 6 characters long.");
            usernameLayout.setErrorEnabled(true);
            usernameInput.setError(true);
            usernameInput.startAnimation(AnimationUtils.loadAnimation(RegisterUsernameActivity.this, R.anim.shake_error));
            return;
        }else
        {
            usernameLayout.setErrorEnabled(false);
            usernameInput.setError(false);
        }


        // The username is captured as final, so the callback forwards exactly the text that was
        // checked, even if the field changed meanwhile.
        API.getApi(true).usernameCheck(username).enqueue(new NetCallback<ApiResult<UsernameCheck>>() {
            @Override
            public void onSuccess(ApiResult<UsernameCheck> response) {
                handleUsernameResult(response);
            }

            public void handleUsernameResult(ApiResult<UsernameCheck> result) {
                // A true getUsernameExists keeps the user here with the error; false moves on to
                // the password step.
                if (result.getResult().getUsernameExists()) {

                    usernameLayout.setError("This username exists please try with another one");
                    usernameLayout.setErrorEnabled(true);
                    usernameInput.setError(true);
                    usernameInput.startAnimation(AnimationUtils.loadAnimation(RegisterUsernameActivity.this, R.anim.shake_error));
                } else {
                    Intent intent = new Intent(RegisterUsernameActivity.this, RegisterPasswordActivity.class );
                    // A new Bundle, not this activity's extras, begins the data that later steps
                    // add to, so this is where uniqueName enters the flow.
                    Bundle bundle = new Bundle();
                    bundle.putString("uniqueName", username);
                    intent.putExtras(bundle);

                    Navigation.goTo(RegisterUsernameActivity.this, intent);

                }
            }

            @Override
            public void onApiError(ApiErrorResult error) {
                // Shows the server's error text on the field itself rather than in a toast.
                usernameLayout.setError(error.getError());
                usernameLayout.setErrorEnabled(true);
                usernameInput.setError(true);
                usernameInput.startAnimation(AnimationUtils.loadAnimation(RegisterUsernameActivity.this, R.anim.shake_error));
            }

            @Override
            public void onGeneralError() {
                // The toast is the only feedback here; the field's error state is left as it was.
                super.onGeneralError();
                Toast.makeText(RegisterUsernameActivity.this,
                        RegisterUsernameActivity.this.getString(R.string.something_went_wrong_please_try_again), Toast.LENGTH_SHORT).show();

            }
        });
    }

    @Override
    int getLayoutId() {
        return R.layout.a_register_username;
    }
}
