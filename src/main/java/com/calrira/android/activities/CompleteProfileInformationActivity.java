/*
 * Binds the form, prefills the email from the stored user and records the chosen gender as its
 * radio buttons are tapped. On submit, onClick pads and validates each field through check. It
 * posts the profile only when every field is valid and a gender is chosen. The returned client
 * replaces the one in the stored user before the app moves on.
 */
package com.calrira.android.activities;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.util.Patterns;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.calrira.android.R;
import com.calrira.android.core.Analytics;
import com.calrira.android.core.Navigation;
import com.calrira.android.core.SavedData;
import com.calrira.android.models.User;
import com.calrira.android.server.API;
import com.calrira.android.server.ApiErrorResult;
import com.calrira.android.server.ApiResult;
import com.calrira.android.server.NetCallback;
import com.calrira.android.server.models.Client;
import com.calrira.android.views.EditText;
import com.calrira.android.views.RadioGroup;
import com.google.gson.JsonObject;

/**
 * Asks a new Facebook user for what the Facebook profile may lack (email, birthday, gender) and
 * saves it. The user then goes on to the places screen.
 */
public class CompleteProfileInformationActivity extends CalriraActivity implements View.OnClickListener {
    EditText emailEdit;
    EditText dayEdit;
    EditText monthEdit;
    EditText yearEdit;
    RadioGroup sexGroup;
    /**
     * Set only by the two radio listeners, to "male" or "female"; it stays null until one is
     * tapped, which blocks the submit.
     */
    String gender;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionLogo.setVisibility(View.GONE);
        toolbarTitle.setText(R.string.complete_profile_title);
        toolbarTitle.setVisibility(View.VISIBLE);

        emailEdit = (EditText) findViewById(R.id.completeProfile_email);
        dayEdit = (EditText) findViewById(R.id.completeProfile_day);
        monthEdit = (EditText) findViewById(R.id.completeProfile_month);
        yearEdit = (EditText) findViewById(R.id.completeProfile_year);
        sexGroup = (RadioGroup) findViewById(R.id.completeProfile_radioSex);
        findViewById(R.id.completeProfile_radioMale).setOnClickListener(v -> gender = "male");
        findViewById(R.id.completeProfile_radioWoman).setOnClickListener(v -> gender = "female");
        findViewById(R.id.completeProfile_submit).setOnClickListener(this);

        // The email Facebook gave, if any, is kept.
        emailEdit.setText(SavedData.getUser().getClient().getDetails().getEmail());
    }

    @Override
    int getLayoutResId() {
        return R.layout.a_complete_profile_information;
    }

    @Override
    public void onClick(View v) {
        // A single digit day or month is zero-padded, as on sign-up.
        if (dayEdit.length() == 1)
            dayEdit.setText("0" + dayEdit.getText());
        if (monthEdit.length() == 1)
            monthEdit.setText("0" + monthEdit.getText());

        // Every field is checked before returning, so all errors show at once.
        boolean valid = check(emailEdit, R.id.completeProfile_emailTextInputLayout,
                Patterns.EMAIL_ADDRESS.matcher(emailEdit.getText().toString().trim()).matches(), R.string.complete_profile_email_not_valid);
        // Only lengths are checked for the date fields: after padding, a day of "7" becomes "07"
        // and passes, while an empty field or "123" fails.
        valid &= check(dayEdit, R.id.completeProfile_dayTextInputLayout, dayEdit.length() == 2, R.string.register_email_day_format);
        valid &= check(monthEdit, R.id.completeProfile_monthTextInputLayout, monthEdit.length() == 2, R.string.register_email_month_format);
        valid &= check(yearEdit, R.id.completeProfile_yearTextInputLayout, yearEdit.length() == 4, R.string.register_email_year_format);
        // Marks the radio group in error whenever no gender is picked, and clears it otherwise.
        sexGroup.setError(gender == null);
        if (!valid || gender == null) {
            // The shake plays on the tapped submit button and no request is sent.
            v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake_error));
            return;
        }

        JsonObject body = new JsonObject();
        body.addProperty("email", emailEdit.getText().toString().trim());
        // Day, month and year joined by slashes: 7, 3 and 1990 give "07/03/1990" after padding.
        body.addProperty("birthday", dayEdit.getText() + "/" + monthEdit.getText() + "/" + yearEdit.getText());
        body.addProperty("gender", gender);

        API.getApi(true).completeProfile(body).enqueue(new NetCallback<ApiResult<Client>>() {
            @Override
            public void onSuccess(ApiResult<Client> result) {
                // The server can report an error inside a successful response; then the stored
                // user is left as it was and the screen stays open.
                if (result.getError() != null) {
                    Toast.makeText(CompleteProfileInformationActivity.this, result.getError(), Toast.LENGTH_LONG).show();
                    return;
                }
                // The returned client replaces the stored one before analytics and navigation run.
                User user = SavedData.getUser();
                user.setClient(result.getResult());
                SavedData.updateUser(user);
                Analytics.identify(user.getClient());
                Navigation.goToPlacesClear(CompleteProfileInformationActivity.this);
            }

            @Override
            public void onApiError(ApiErrorResult result) {
                Toast.makeText(CompleteProfileInformationActivity.this, result.getError(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Sets or clears the error state on the field and on its TextInputLayout, looked up by id. The
     * message is set only when invalid. It returns the given validity so the results can be
     * combined with &=.
     */
    private boolean check(EditText edit, int layoutId, boolean valid, int errorRes) {
        TextInputLayout layout = (TextInputLayout) findViewById(layoutId);
        edit.setError(!valid);
        layout.setErrorEnabled(!valid);
        if (!valid) {
            layout.setError(getString(errorRes));
        }
        return valid;
    }
}
