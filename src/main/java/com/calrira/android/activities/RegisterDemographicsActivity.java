/*
 * Validates a birth date typed as separate month, day and year fields, plus a gender picked from
 * two radio buttons. When all of them pass, it adds birthday and gender to the extras it was
 * started with and opens RegisterPhoneVerificationActivity. Every check runs on each press of the
 * next button, so all bad fields are marked and shaken together, and the press returns early only
 * after the last check. Gender is kept in a field that the radio clicks write and that is read
 * when next is pressed.
 */
package com.calrira.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.InputFilter;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.calrira.android.R;
import com.calrira.android.core.Navigation;
import com.calrira.android.core.Utils;
import com.calrira.android.views.EditText;
import com.calrira.android.views.RadioButton;
import com.calrira.android.views.RadioGroup;

import java.util.Calendar;

/**
 * Collects birthday and gender, adds them to the extras from earlier steps and moves on to the
 * phone verification step.
 */
public class RegisterDemographicsActivity extends RegisterActivity {

    private EditText monthInput, dayInput, yearInput;
    private TextInputLayout monthLayout, dayLayout, yearLayout;
    private RadioGroup sexGroup;
    /**
     * Null until a radio button is clicked or a restored check is read back; otherwise holds
     * "male" or "female".
     */
    private String gender = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        monthLayout = (TextInputLayout)findViewById(R.id.registerDemographics_monthTextInputLayout);
        monthInput = (EditText)findViewById(R.id.registerDemographics_month);

        dayLayout = (TextInputLayout)findViewById(R.id.registerDemographics_dayTextInputLayout);
        dayInput = (EditText)findViewById(R.id.registerDemographics_day);

        yearLayout = (TextInputLayout)findViewById(R.id.registerDemographics_yearTextInputLayout);
        yearInput = (EditText)findViewById(R.id.registerDemographics_year);

        RadioButton male = (RadioButton)findViewById(R.id.registerDemographics_radioMale);
        RadioButton female = (RadioButton)findViewById(R.id.registerDemographics_radioWoman);

        sexGroup = (RadioGroup)findViewById(R.id.registerDemographics_radioSex);


        // Month and day accept at most two characters and the year at most four; these filters
        // bound typing but do not enforce a minimum length.
        InputFilter[] filter2 = new InputFilter[1];
        filter2[0] = new InputFilter.LengthFilter(2);

        InputFilter[] filter4 = new InputFilter[1];
        filter4[0] = new InputFilter.LengthFilter(4);

        yearInput.setFilters(filter4);

        monthInput.setFilters(filter2);
        dayInput.setFilters(filter2);

        male.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gender = "male";
            }
        });

        female.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gender = "female";
            }
        });

        findViewById(R.id.register_nextButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A single digit is padded so it meets the two-character check below, e.g. month
                // "3" becomes "03"; an empty field stays empty and fails.
                if(monthInput.getText().toString().length() == 1)
                    monthInput.setText("0" + monthInput.getText().toString());

                if(dayInput.getText().toString().length() == 1)
                    dayInput.setText("0" + dayInput.getText().toString());

                boolean invalid = false;

                // Month must be two characters and pass Utils.isInRange with bounds 1 and 12. On
                // failure the field and its layout show the format error and the field plays the
                // shake animation.
                if(!monthInput.getText().toString().isEmpty() && monthInput.getText().toString().length() == 2 && Utils.isInRange(monthInput.getText().toString(), 1, 12))
                {
                    monthInput.setError(false);
                    monthLayout.setErrorEnabled(false);
                }
                else {
                    invalid = true;
                    monthInput.setError(true);
                    monthLayout.setErrorEnabled(true);
                    monthLayout.setError(getString(R.string.register_email_month_format));
                    monthInput.startAnimation(AnimationUtils.loadAnimation(RegisterDemographicsActivity.this, R.anim.shake_error));
                }


                // Same check for the day with bounds 1 and 31, applied without looking at the
                // month entered.
                if(!dayInput.getText().toString().isEmpty() && dayInput.getText().toString().length() == 2 && Utils.isInRange(dayInput.getText().toString(), 1, 31))
                {
                    dayInput.setError(false);
                    dayLayout.setErrorEnabled(false);
                }
                else {
                    invalid = true;
                    dayInput.setError(true);
                    dayLayout.setErrorEnabled(true);
                    dayLayout.setError(getString(R.string.register_email_day_format));
                    dayInput.startAnimation(AnimationUtils.loadAnimation(RegisterDemographicsActivity.this, R.anim.shake_error));
                }


                // Year must be four characters with bounds 1900 and the current calendar year
                // minus 18, so if Calendar reports year Y the latest accepted birth year is Y -
                // 18.
                if(!yearInput.getText().toString().isEmpty() && yearInput.getText().toString().length() == 4 && Utils.isInRange(yearInput.getText().toString(), 1900, Calendar.getInstance().get(Calendar.YEAR) - 18))
                {
                    yearInput.setError(false);
                    yearLayout.setErrorEnabled(false);
                }
                else {
                    invalid = true;
                    yearInput.setError(true);
                    yearLayout.setErrorEnabled(true);
                    yearLayout.setError(getString(R.string.register_email_year_format));
                    yearInput.startAnimation(AnimationUtils.loadAnimation(RegisterDemographicsActivity.this, R.anim.shake_error));

                }

                // gender is set by the radio button clicks; a check restored after a rotation is
                // read back from the group. With neither, the group's check is cleared.
                if(gender == null && sexGroup.getCheckedRadioButtonId() != View.NO_ID)
                    gender = sexGroup.getCheckedRadioButtonId() == R.id.registerDemographics_radioMale ? "male" : "female";
                // With no gender, the group's check is cleared and flagged and the press fails; a
                // known gender removes the flag.
                if(gender == null){
                    sexGroup.clearCheck();
                    sexGroup.setError(true);
                    invalid = true;
                }else{
                    sexGroup.setError(false);
                }

                // Nothing is forwarded unless every field above passed.
                if(invalid)
                    return;

                Intent intent = new Intent(RegisterDemographicsActivity.this, RegisterPhoneVerificationActivity.class);
                // Adds to the extras received from the password step, so uniqueName and password
                // travel on with the new keys.
                Bundle flow = getIntent().getExtras();
                // Stored as day/month/year, e.g. 07/03/1990, each part checked for its length and
                // range.
                flow.putString("birthday", dayInput.getText() + "/" + monthInput.getText() + "/" + yearInput.getText() );
                flow.putString("gender", gender);
                intent.putExtras(flow);

                Navigation.goTo(RegisterDemographicsActivity.this, intent);

            }
        });
    }


    @Override
    int getLayoutId() {
        return R.layout.a_register_demographics;
    }
}
