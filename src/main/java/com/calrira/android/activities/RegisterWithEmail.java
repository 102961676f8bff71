/*
 * Runs an email sign-up screen. onCreate binds the form views and attaches per-keystroke watchers
 * that flag bad birth-date, username and password input. A submit click runs validateForm over
 * every field before sending a ClientDetailsForSignInEmail to the signup API. A successful reply
 * stores the token and user, identifies the user to analytics and crash reporting, and opens
 * account validation, whose result onActivityResult passes back to this activity's caller. The
 * chosen sex is the only form value kept outside the views. A separate picker dialog launches a
 * camera or gallery intent, and onActivityResult crops the returned bitmap to a centred square and
 * writes it as a JPEG to imageFile.
 */
package com.calrira.android.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.calrira.android.R;
import com.calrira.android.core.Analytics;
import com.calrira.android.core.Navigation;
import com.calrira.android.core.SavedData;
import com.calrira.android.core.Utils;
import com.calrira.android.fragments.WaitingFragmentDialog;
import com.calrira.android.models.User;
import com.calrira.android.server.API;
import com.calrira.android.server.ApiErrorResult;
import com.calrira.android.server.ApiResult;
import com.calrira.android.server.NetCallback;
import com.calrira.android.server.models.Client;
import com.calrira.android.server.models.ClientDetailsForSignInEmail;
import com.calrira.android.views.EditText;
import com.calrira.android.views.RadioButton;
import com.calrira.android.views.RadioGroup;
import com.rollbar.android.Rollbar;

import io.branch.referral.Branch;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

public class RegisterWithEmail extends CalriraActivity implements View.OnClickListener {

    private static final Pattern EMAIL_PATTERN = Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,4}$", Pattern.CASE_INSENSITIVE);

    private EditText usernameField;
    private TextInputLayout usernameLayout;
    private EditText passwordField;
    private TextInputLayout passwordLayout;
    private EditText passwordConfirmField;
    private TextInputLayout passwordConfirmLayout;
    private EditText emailField;
    private TextInputLayout emailLayout;
    private EditText monthField;
    private TextInputLayout monthLayout;
    private EditText dayField;
    private TextInputLayout dayLayout;
    private EditText yearField;
    private TextInputLayout yearLayout;
    private RadioGroup sexGroup;
    private Button submitButton;
    /**
     * Holds "male" or "female" from the last radio button tapped and is set only by the two click
     * listeners below. Null means no choice yet, and validateForm rejects that.
     */
    private String sex = null;
    /**
     * Where the last profile picture was written. It is reset to null before each new write, so a
     * failed file creation never leaves an earlier path here.
     */
    private File imageFile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        actionLogo.setVisibility(View.GONE);

        this.submitButton = (Button) findViewById(R.id.registerEmail_submit);
        this.usernameField = (EditText) findViewById(R.id.registerEmail_username);
        this.usernameLayout = (TextInputLayout) findViewById(R.id.registerEmail_usernameTextInputLayout);
        this.passwordField = (EditText) findViewById(R.id.registerEmail_password);
        this.passwordLayout = (TextInputLayout) findViewById(R.id.registerEmail_passwordTextInputLayout);
        // Masks typed characters; the confirmation field below gets its own transformation
        // instance.
        this.passwordField.setTransformationMethod(new PasswordTransformationMethod());
        this.passwordConfirmField = (EditText) findViewById(R.id.registerEmail_passwordConfirm);
        this.passwordConfirmLayout = (TextInputLayout) findViewById(R.id.registerEmail_passwordConfirmTextInputLayout);
        this.passwordConfirmField.setTransformationMethod(new PasswordTransformationMethod());
        this.emailField = (EditText) findViewById(R.id.registerEmail_email);
        this.emailLayout = (TextInputLayout) findViewById(R.id.registerEmail_emailTextInputLayout);
        this.monthLayout = (TextInputLayout) findViewById(R.id.registerEmail_monthTextInputLayout);
        this.monthField = (EditText) findViewById(R.id.registerEmail_month);
        this.dayLayout = (TextInputLayout) findViewById(R.id.registerEmail_dayTextInputLayout);
        this.dayField = (EditText) findViewById(R.id.registerEmail_day);
        this.yearLayout = (TextInputLayout) findViewById(R.id.registerEmail_yearTextInputLayout);
        this.yearField = (EditText) findViewById(R.id.registerEmail_year);

        RadioButton male = (RadioButton) findViewById(R.id.registerEmail_radioMale);
        RadioButton female = (RadioButton) findViewById(R.id.registerEmail_radioWoman);
        this.sexGroup = (RadioGroup) findViewById(R.id.registerEmail_radioSex);

        //on click listeners
        this.submitButton.setOnClickListener(this);
        // Click events, not check-change events, record the choice, so sex always reflects the
        // last button tapped.
        male.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sex = "male";
            }
        });
        female.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sex = "female";
            }
        });


        this.yearField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String value = yearField.getText().toString();
                if(value == null)
                    return;
                else if(value.length() != 4) {
                    yearField.setError(true);
                    yearLayout.setErrorEnabled(true);
                    yearLayout.setError(getString(R.string.register_email_year_format));
                    yearLayout.setErrorTextAppearance(R.style.TextInputLayout_Error);
                }
                else {
                    try {
                        int year = Integer.valueOf(value);
                        if(year < 1900 || year >= Calendar.getInstance().get(Calendar.YEAR)-17) {

                            yearField.setError(true);
                            yearLayout.setErrorEnabled(true);
                            yearLayout.setError(getString(R.string.register_email_year_format));
                            yearLayout.setErrorTextAppearance(R.style.TextInputLayout_Error);
                        } else {
                            yearField.setError(false);
                            yearLayout.setErrorEnabled(false);
                        }
                    } catch (Exception e) {
                        // Four characters that do not parse as an integer, such as "19ab", land
                        // here and clear the error; validateForm checks the field again at submit.
                        yearField.setError(false);
                        yearLayout.setErrorEnabled(false);
                    }
                }
            }
        });
        this.dayField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String value = dayField.getText().toString();
                if(value == null)
                    return;
                if(value.length() > 2) {
                    dayField.setError(true);
                    dayLayout.setErrorEnabled(true);
                    dayLayout.setError(getString(R.string.register_email_day_format));
                    dayLayout.setErrorTextAppearance(R.style.TextInputLayout_Error);
                }
                else {
                    try {
                        int day = Integer.valueOf(value);
                        if (day > 31 || day < 0 ) {
                            dayField.setError(true);
                            dayLayout.setErrorEnabled(true);
                            dayLayout.setError(getString(R.string.register_email_day_format));
                            dayLayout.setErrorTextAppearance(R.style.TextInputLayout_Error);
                        } else {
                            if (value.length() == 2)
                                monthField.requestFocus();
                            dayField.setError(false);
                            dayLayout.setErrorEnabled(false);
                        }
                    }
                        catch (Exception e) {
                        // Empty text, as left after deleting everything, fails to parse and lands
                        // here. That clears the error without moving focus, because the length is
                        // 0.
                        if (value.length() == 2)
                            monthField.requestFocus();
                        dayField.setError(false);
                        dayLayout.setErrorEnabled(false);
                        }
                }


            }
        });
        this.monthField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String value = monthField.getText().toString();
                if(value == null)
                    return;
                if(value.length() > 2) {
                    monthField.setError(true);
                    monthLayout.setErrorEnabled(true);
                    monthLayout.setError(getString(R.string.register_email_month_format));
                    monthLayout.setErrorTextAppearance(R.style.TextInputLayout_Error);
                }
                else {
                    try {
                        int month = Integer.valueOf(value);
                        if (month > 12 || month < 1) {
                            monthField.setError(true);
                            monthLayout.setErrorEnabled(true);
                            monthLayout.setError(getString(R.string.register_email_month_format));
                            monthLayout.setErrorTextAppearance(R.style.TextInputLayout_Error);
                        } else {
                            if (value.length() == 2)
                                yearField.requestFocus();
                            monthField.setError(false);
                            monthLayout.setErrorEnabled(false);
                        }
                    }
                    catch (Exception e){
                        // Empty text after a deletion fails to parse and clears the error here;
                        // focus stays put.
                        if (value.length() == 2)
                            yearField.requestFocus();
                        monthField.setError(false);
                        monthLayout.setErrorEnabled(false);
                    }




                }




            }
        });

        this.usernameField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String value = usernameField.getText().toString();
                if(value == null)
                    return;
                if(value.length() < 6) {
                    usernameLayout.setErrorEnabled(true);
                    usernameLayout.setErrorTextAppearance(R.style.TextInputLayout_Error_as_Hint);
                    usernameLayout.setError(getString(R.string.register_email_username_more_than_6_characters_required));
                }
                    else {
                    usernameField.setError(false);
                    usernameLayout.setErrorEnabled(false);
                }
            }
        });
        this.passwordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String value = passwordField.getText().toString();
                if(value == null)
                    return;
                if(value.length() < 6) {
                    passwordLayout.setErrorEnabled(true);
                    passwordLayout.setErrorTextAppearance(R.style.TextInputLayout_Error_as_Hint);
                    passwordLayout.setError(getString(R.string.register_email_password_more_than_6_characters_required));
                }
                    else {
                    passwordField.setError(false);
                    passwordLayout.setErrorEnabled(false);
                }
            }
        });


    }

    @Override
    public void onClick(View v) {
        // Only the submit button routes here; the radio buttons have their own listeners.
        if (v.getId() == R.id.registerEmail_submit) {
            // A failed validation shakes the button and sends nothing. validateForm has already
            // marked every failing field.
            if (!validateForm()) {
                this.submitButton.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake_error));
                return;
            }

            // The birth date is sent as day/month/year, built from the field texts after
            // validateForm's zero padding. Day 5 and month 3 therefore give "05/03/" followed by
            // the four-digit year.
            final ClientDetailsForSignInEmail signInDetails = new ClientDetailsForSignInEmail(usernameField.getText().toString(), emailField.getText().toString(), dayField.getText() + "/" + monthField.getText() + "/" + yearField.getText(), sex, passwordField.getText().toString());
            // The waiting dialog stays up until one of the three callbacks below dismisses it.
            final Dialog dialog = WaitingFragmentDialog.createDialog(this);
            dialog.show();

            API.getApi(false).signup(signInDetails).enqueue(new NetCallback<ApiResult<Client>>() {
                @Override
                public void onSuccess(ApiResult<Client> result) {
                    handleSignupResult(result);
                }

                @Override
                public void onGeneralError() {
                    // The base handler runs first, and this override only adds the dismissal.
                    super.onGeneralError();
                    dialog.dismiss();
                }

                @Override
                public void onApiError(ApiErrorResult apiErrorResult) {
                    // Shows the API error text as a toast. Unlike an error carried inside a
                    // result, it does not shake the button.
                    dialog.dismiss();
                    Toast.makeText(RegisterWithEmail.this, apiErrorResult.getError(), Toast.LENGTH_LONG).show();
                }

                // Called from onSuccess. A reply that arrives may still carry an error, which
                // dismisses the dialog, shakes the button and shows the text. Otherwise the
                // returned Client's id becomes the user id.
                public void handleSignupResult(ApiResult<Client> result) {
                    dialog.dismiss();
                    if (result.getError() != null) {
                        RegisterWithEmail.this.submitButton.startAnimation(AnimationUtils.loadAnimation(RegisterWithEmail.this, R.anim.shake_error));
                        Toast.makeText(RegisterWithEmail.this, result.getError(), Toast.LENGTH_LONG).show();
                        return;
                    }

                    // The token and user are saved first, then analytics, Branch, Rollbar and
                    // Crashlytics are told who the user is. Navigation to account validation comes
                    // last, and its result returns through the VALIDATE_ACCOUNT branch of
                    // onActivityResult.
                    API.setFbId(result.getResult().get_id());
                    User user = new User();
                    user.setUserId(result.getResult().get_id());
                    user.setClient(result.getResult());
                    SavedData.setToken(result.getToken());
                    SavedData.updateUser(user);
                    Analytics.setUserId(user.getUserId());
                    Analytics.identify(user.getClient());
                    Analytics.openApp();
                    Analytics.registered("local", user.getUserId());
                    Branch.getInstance(getApplicationContext()).setIdentity(user.getUserId());
                    //ROLLBAR USERID SCOPE
                    Rollbar.setPersonData(user.getClient().get_id(), user.getClient().getDetails().getDisplayName(), user.getClient().getDetails().getEmail());
                    setCrashlyticsUser(user.getClient());
                    //GO TO NEXT SCREEN
                    Navigation.goToValidateAccount(RegisterWithEmail.this, signInDetails.getEmail());
                }
            });
        }
    }

    /**
     * Reports the client to Crashlytics. Each detail-derived value falls back to "undefined" when
     * getDetails() is null. The sex code maps "2" to male and "1" to female; any other value, or
     * missing details, becomes unknown.
     */
    private void setCrashlyticsUser(Client client) {
        Crashlytics.setUserIdentifier(client.get_id());
        Crashlytics.setUserEmail(client.getDetails() != null ? client.getDetails().getEmail() : "undefined");
        Crashlytics.setUserName(client.getDetails() != null ? client.getDetails().getName() : "undefined");
        Crashlytics.setString("age", client.getDetails() != null ? client.getDetails().getAge() : "undefined");
        if (client.getDetails() != null && client.getDetails().getSex().equals("2")) {
            Crashlytics.setString("sex", "male");
        } else if (client.getDetails() != null && client.getDetails().getSex().equals("1")) {
            Crashlytics.setString("sex", "female");
        } else {
            Crashlytics.setString("sex", "unknown");
        }
    }

    /**
     * Checks every field in turn rather than stopping at the first failure, so all errors show at
     * once. res starts true and any failed check sets it false. A field that passes has its error
     * cleared, which also removes messages the watchers left.
     */
    private boolean validateForm() {
        boolean res = true;
        // Pads a one-digit month or day with a leading zero before the length-2 checks below, so
        // "7" becomes "07". setText fires the watchers too, so a valid padded month moves focus to
        // the year, and then a valid padded day moves it to the month.
        if(monthField.getText().toString().length() == 1)
            monthField.setText("0" + monthField.getText().toString());
        if(dayField.getText().toString().length() == 1)
            dayField.setText("0" + dayField.getText().toString());

        //check username
        if (usernameField.getText().toString().isEmpty()) {
            // An empty username and a short one fail with different messages. Six or more
            // characters passes, and nothing here limits the length or the characters.
            res = false;
            usernameField.setError(true);
            usernameLayout.setErrorEnabled(true);
            usernameLayout.setError(getString(R.string.register_email_username_required));
            usernameLayout.setErrorTextAppearance(R.style.TextInputLayout_Error);
        } else if (usernameField.getText().toString().length() >= 6) {
            usernameField.setError(false);
            usernameLayout.setErrorEnabled(false);
        } else {
            res = false;
            usernameField.setError(true);
            usernameLayout.setErrorEnabled(true);
            usernameLayout.setError(getString(R.string.register_email_username_more_than_6_characters_required));
            usernameLayout.setErrorTextAppearance(R.style.TextInputLayout_Error);
        }
        //check email
        if (emailField.getText().toString().isEmpty()) {
            res = false;
            emailField.setError(true);
            emailLayout.setErrorEnabled(true);
            emailLayout.setError(getString(R.string.register_email_email_required));
            emailLayout.setErrorTextAppearance(R.style.TextInputLayout_Error);
        } else if (!EMAIL_PATTERN.matcher(emailField.getText().toString()).matches()) {
            res = false;
            emailField.setError(true);
            emailLayout.setErrorEnabled(true);
            emailLayout.setError(getString(R.string.register_email_email_not_valid));
            emailLayout.setErrorTextAppearance(R.style.TextInputLayout_Error);
        } else {
            emailField.setError(false);
            emailLayout.setErrorEnabled(false);
        }
        //password check
        if (passwordField.getText().toString().isEmpty()) {
            // Same empty, short and six-or-more split as the username check.
            res = false;
            passwordField.setError(true);
            passwordLayout.setErrorEnabled(true);
            passwordLayout.setError(getString(R.string.register_email_password_required));
            passwordLayout.setErrorTextAppearance(R.style.TextInputLayout_Error);
        } else if (passwordField.getText().toString().length() >= 6) {
            passwordField.setError(false);
            passwordLayout.setErrorEnabled(false);
        } else {
            res = false;
            passwordField.setError(true);
            passwordLayout.setErrorEnabled(true);
            passwordLayout.setError(getString(R.string.register_email_password_more_than_6_characters_required));
            passwordLayout.setErrorTextAppearance(R.style.TextInputLayout_Error);
        }

        //Check password confirmation
        if (res && !passwordConfirmField.getText().toString().equals(passwordField.getText().toString())) {
            // The match check runs only while res is still true, so a mismatch is reported only
            // when the username, email and password already passed. Both password fields get the
            // mismatch message. When the check is skipped, the confirmation field's error is
            // cleared whatever it holds.
            res = false;
            passwordField.setError(true);
            passwordLayout.setErrorEnabled(true);
            passwordLayout.setError(getString(R.string.register_email_password_confirmation_failed));
            passwordLayout.setErrorTextAppearance(R.style.TextInputLayout_Error);

            passwordConfirmField.setError(true);
            passwordConfirmLayout.setErrorEnabled(true);
            passwordConfirmLayout.setError(getString(R.string.register_email_password_confirmation_failed));
            passwordConfirmLayout.setErrorTextAppearance(R.style.TextInputLayout_Error);
        } else {
            passwordConfirmField.setError(false);
            passwordConfirmLayout.setErrorEnabled(false);
        }

        //month check: the watchers' ranges hold at submit too
        if (!monthField.getText().toString().isEmpty() && monthField.getText().toString().length() == 2 && Utils.isInRange(monthField.getText().toString(), 1, 12)) {
            // Reached when the text is exactly two characters and Utils.isInRange accepts it
            // against 1 and 12. Because of the padding above, a lone "4" arrives here as "04".
            monthField.setError(false);
            monthLayout.setErrorEnabled(false);
        } else {
            res = false;
            monthField.setError(true);
            monthLayout.setErrorEnabled(true);
            monthLayout.setError(getString(R.string.register_email_month_format));
            monthLayout.setErrorTextAppearance(R.style.TextInputLayout_Error);
        }

        //day check
        if (!dayField.getText().toString().isEmpty() && dayField.getText().toString().length() == 2 && Utils.isInRange(dayField.getText().toString(), 1, 31)) {
            // Submit bounds are 1 and 31, so "00" fails here. Day, month and year are each checked
            // against their own range only.
            dayField.setError(false);
            dayLayout.setErrorEnabled(false);
        } else {
            res = false;
            dayField.setError(true);
            dayLayout.setErrorEnabled(true);
            dayLayout.setError(getString(R.string.register_email_day_format));
            dayLayout.setErrorTextAppearance(R.style.TextInputLayout_Error);
        }
        //year check
        if (!yearField.getText().toString().isEmpty() && yearField.getText().toString().length() == 4 && Utils.isInRange(yearField.getText().toString(), 1900, Calendar.getInstance().get(Calendar.YEAR) - 18)) {
            // The year must be four characters and pass Utils.isInRange between 1900 and the
            // current year minus 18.
            yearField.setError(false);
            yearLayout.setErrorEnabled(false);
        } else {
            res = false;
            yearField.setError(true);
            yearLayout.setErrorEnabled(true);
            yearLayout.setError(getString(R.string.register_email_year_format));
            yearLayout.setErrorTextAppearance(R.style.TextInputLayout_Error);
        }
        //sex select
        if (sex == null) {
            // With no choice made, the group's check is cleared and the group is marked in error.
            // A tapped choice clears the error.
            sexGroup.clearCheck();
            sexGroup.setError(true);
            res = false;
        } else {
            sexGroup.setError(false);
        }


        return res;
    }


    /**
     * Request code 100 ties this capture to the camera branch of onActivityResult. If no installed
     * activity handles the capture intent, nothing is launched.
     */
    private void takePicture () {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(takePictureIntent, 100);
        }
    }
    /**
     * Opens a chooser for any image content. Its result returns with request code 101, whose
     * branch reads the picked image's Uri.
     */
    private void pickFromGallery () {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent,"Select Picture"),101);
    }

    /**
     * Shows a title-less dialog on a transparent background with camera and album options. Each
     * option starts its intent and then dismisses the dialog.
     */
    public void changeUserImage () {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(this.getResources().getColor(android.R.color.transparent)));
        window.setGravity(Gravity.CENTER);
        dialog.setContentView(R.layout.change_user_image_picker_dialog);

        View cameraOption = dialog.findViewById(R.id.gallery_cammera_picker_camera);
        cameraOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
                dialog.dismiss();
            }
        });

        View albumOption = dialog.findViewById(R.id.gallery_cammera_picker_album);
        albumOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickFromGallery();
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Returns the largest centred square. For a 400x300 source, x = 200 - 150 = 50, and the
     * 300x300 crop spans columns 50 to 349. A 300x400 source gives y = 50 the same way. A square
     * source takes the first branch with offset 0, covering the whole image.
     */
    public Bitmap cropCenterBitmap (Bitmap source) {
        Bitmap result = null;
        if(source.getWidth() >= source.getHeight()){
            int x = (source.getWidth()/2 - source.getHeight()/2);
            result = Bitmap.createBitmap(source, x, 0, source.getHeight(), source.getHeight());
        } else {
            int y = (source.getHeight() / 2 - source.getWidth() / 2);
            result = Bitmap.createBitmap(source, 0, y, source.getWidth(), source.getWidth());
        }
        return result;
    }

    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data) {


        // The validation screen opened after signup reports back here. On success with a "userid"
        // extra, the id is handed to this activity's caller and the activity finishes. Any other
        // outcome leaves the form open.
        if(requestCode == ValidateAccountActivity.VALIDATE_ACCOUNT) {
            if(resultCode == RESULT_OK && data.hasExtra("userid")) {
                Intent result = new Intent();
                result.putExtra("userid", data.getStringExtra("userid"));
                setResult(RESULT_OK, result);
                finish();
            }
        }
        else if(requestCode == 100 && resultCode == RESULT_OK && data != null && data.getExtras() != null){
            // A capture intent with no output Uri returns a small bitmap under the "data" extra.
            // It is cropped square here and scaled to 200x200 before saving.
            Bitmap photo = (Bitmap) data.getExtras().get("data");
            photo = cropCenterBitmap(photo);

            // Cleared first, so a failed createImageFile leaves imageFile null and the write below
            // is skipped.
            this.imageFile = null;
            try {
                imageFile = createImageFile();

            } catch (IOException ex) {
                Crashlytics.logException(ex);
            }

            if (imageFile != null) {
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(imageFile);
                    // Scaling runs inside the try so that a failure is logged. The JPEG is written
                    // at quality 80.
                    photo = Bitmap.createScaledBitmap(photo, 200, 200, true);
                    photo.compress(Bitmap.CompressFormat.JPEG, 80, out);

                } catch (Exception e) {
                    Crashlytics.logException(e);
                } finally {
                    try {
                        // Closing in finally releases the stream whether or not compress threw.
                        if (out != null) {
                            out.close();
                        }
                    } catch (IOException e) {
                        Crashlytics.logException(e);
                    }
                }
                // Frees the bitmap's pixel memory; photo is not used after this.
                photo.recycle();
            }
        }
        else if (requestCode == 101 && resultCode == RESULT_OK) {
            if (data != null && data.getData() != null) {
                Uri selectedImageUri = data.getData();
                Bitmap photo = null;
                try {
                    // The gallery image is loaded from its Uri and cropped square. Unlike the
                    // camera branch, it is not scaled to 200x200 before writing.
                    photo = MediaStore.Images.Media.getBitmap(this.getContentResolver(), selectedImageUri);
                    photo = cropCenterBitmap(photo);
                } catch (IOException e) {
                    Crashlytics.logException(e);
                }

                this.imageFile = null;
                try {
                    imageFile = createImageFile();

                } catch (IOException ex) {
                    Crashlytics.logException(ex);
                }

                // Writes only when both the file and the bitmap exist. A load failure leaves photo
                // null, so both the write and the recycle are skipped.
                if (imageFile != null && photo != null) {
                    FileOutputStream out = null;
                    try {
                        out = new FileOutputStream(imageFile);
                        photo.compress(Bitmap.CompressFormat.JPEG, 80, out);

                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    } finally {
                        try {
                            if (out != null) {
                                out.close();
                            }
                        } catch (IOException e) {
                            Crashlytics.logException(e);
                        }
                    }
                }

                if(photo != null)
                    photo.recycle();
            }
        }
    }

    /**
     * Builds the prefix "JPEG_" plus a yyyyMMdd_HHmmss timestamp and an underscore. createTempFile
     * adds a unique part and ".jpg" inside the shared Pictures directory, so two captures in the
     * same second still get distinct files. Throws IOException when the file cannot be created,
     * and both callers log that and skip the write.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        return image;
    }


    @Override
    int getLayoutResId() {
        return R.layout.a_register_email;
    }

}
