/*
 * Second registration step. It reads a password and its confirmation, both masked and limited by
 * the same input filters, and on next checks that each is at least six characters and that the two
 * are equal. When every check passes, it adds the password to the extras received from the
 * username step and opens RegisterDemographicsActivity. Otherwise the failing fields show errors
 * and shake.
 */
package com.calrira.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.calrira.android.R;
import com.calrira.android.core.Navigation;
import com.calrira.android.views.EditText;

public class RegisterPasswordActivity extends RegisterActivity {

    private EditText passwordInput, confirmInput;

    private TextInputLayout passwordLayout, confirmLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        passwordInput = (EditText)findViewById(R.id.registerPassword_password);
        passwordLayout = (TextInputLayout)findViewById(R.id.registerPassword_passwordTextInputLayout);
        confirmInput = (EditText)findViewById(R.id.registerPassword_passwordConfirm);
        confirmLayout = (TextInputLayout)findViewById(R.id.registerPassword_passwordConfirmTextInputLayout);

        passwordInput.setTransformationMethod(new PasswordTransformationMethod());
        confirmInput.setTransformationMethod(new PasswordTransformationMethod());

        // Caps input at 15 characters and rejects any insertion containing whitespace. Returning
        // "" drops the whole inserted text, so pasting "ab cd" adds nothing, while returning null
        // keeps the text as typed.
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

        // One filter array is shared by both fields; the anonymous filter keeps no state between
        // calls.
        passwordInput.setFilters(filters);
        confirmInput.setFilters(filters);

        findViewById(R.id.register_nextButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                boolean invalid = false;

                // All three checks run before returning, so every problem is shown at once.
                if(confirmInput.getText().length() < 6)
                {
                    confirmLayout.setError("Password must be at least 6 characters long.");
                    confirmLayout.setErrorEnabled(true);
                    confirmInput.setError(true);
                    confirmInput.startAnimation(AnimationUtils.loadAnimation(RegisterPasswordActivity.this, R.anim.shake_error));


                    invalid = true;
                }else{
                    confirmLayout.setErrorEnabled(false);
                    confirmInput.setError(false);
                }

                // The password's length is checked on its own, so a short password is flagged even
                // when the confirmation matches it.
                if(passwordInput.getText().length() < 6)
                {
                    passwordLayout.setError("Password must be at least 6 characters long.");
                    passwordLayout.setErrorEnabled(true);
                    passwordInput.setError(true);
                    passwordInput.startAnimation(AnimationUtils.loadAnimation(RegisterPasswordActivity.this, R.anim.shake_error));

                    invalid = true;
                }else{
                    passwordLayout.setErrorEnabled(false);
                    passwordInput.setError(false);
                }

                // Runs after the length checks and rewrites the confirm field's state. With both
                // fields "abc", the length error set above is cleared here because they match,
                // while invalid stays true and the password field keeps its own error.
                if(!confirmInput.getText().toString().equals(passwordInput.getText().toString())){
                    confirmLayout.setError("Passwords do not match");
                    confirmLayout.setErrorEnabled(true);
                    confirmInput.setError(true);
                    confirmInput.startAnimation(AnimationUtils.loadAnimation(RegisterPasswordActivity.this, R.anim.shake_error));


                    invalid = true;
                }else{
                    confirmLayout.setErrorEnabled(false);
                    confirmInput.setError(false);
                }

                if(invalid)
                    return;

                Intent intent = new Intent(RegisterPasswordActivity.this, RegisterDemographicsActivity.class);
                // Extras from the username step already hold uniqueName; the password is added and
                // the whole set forwarded.
                Bundle flow = getIntent().getExtras();
                flow.putString("password", passwordInput.getText().toString());

                intent.putExtras(flow);

                Navigation.goTo(RegisterPasswordActivity.this, intent);

            }
        });
    }

    @Override
    int getLayoutId() {
        return R.layout.a_register_password;
    }
}
