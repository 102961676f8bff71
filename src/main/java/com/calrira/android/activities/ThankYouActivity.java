/*
 * Shows a thank-you card for a Reservation passed in the intent: a short code taken from its
 * display id, the coupon background, logos chosen by the vieno type's logo count, and an optional
 * thank-you message. Without a reservation it sends the user to the landing, register and login
 * screen instead. Its buttons open the report screen for the last interacted venue, load a survey
 * for the user's last completion, or open a share sheet built with Branch. Back returns to the
 * places screen, handled differently depending on whether a network is available.
 */
package com.calrira.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.calrira.android.R;
import com.calrira.android.core.Navigation;
import com.calrira.android.core.SavedData;
import com.calrira.android.core.Utils;
import com.calrira.android.fragments.SurveyDialogsFragment;
import com.calrira.android.server.API;
import com.calrira.android.server.ApiErrorResult;
import com.calrira.android.server.ApiResult;
import com.calrira.android.server.NetCallback;
import com.calrira.android.server.models.Reservation;
import com.calrira.android.server.models.SurveyResult;
import com.calrira.android.views.TextView;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.SharingHelper;
import io.branch.referral.util.LinkProperties;
import io.branch.referral.util.ShareSheetStyle;

public class ThankYouActivity extends CalriraActivity implements View.OnClickListener {

    public static final String EXTRA_RESERVATION = "EXTRA_RESERVATION";

    private Reservation reservation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkStateLastUpdate = true;

        //Setup Report button
        findViewById(R.id.thankyou_reportBtn).setOnClickListener(this);
        findViewById(R.id.thankyou_share_btn).setOnClickListener(this);
        findViewById(R.id.thankyou_survey_btn).setOnClickListener(this);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey(EXTRA_RESERVATION)) {
                reservation = extras.getParcelable(EXTRA_RESERVATION);
            }
        }
        // Leaves before any view setup, because everything below reads the reservation.
        if (reservation == null) {
            Navigation.gotToLandingRegisterLoginActivity(this);
            return;
        }
        String vienoCode;
        if (reservation.getDisplayId() != null) {
            // Takes the last three characters of the display id and spaces them out, for example
            // "AB12XYZ" becomes "XYZ" and then "X Y Z". The display id must have at least three
            // characters.
            vienoCode = reservation.getDisplayId().substring(reservation.getDisplayId().length() - 3, reservation.getDisplayId().length());
            vienoCode = vienoCode.charAt(0) + " " + vienoCode.charAt(1) + " " + vienoCode.charAt(2);
            TextView vienoCodeView = findViewById(R.id.thankYou_vienoCode);
            // The code is split at "!@", and the pieces are styled with Medium and StrongHeadline.
            String[] codeSplit = getString(R.string.thankyou_vieno_code, vienoCode).split("!@");
            int[] codeStyles = {R.style.Medium, R.style.StrongHeadline};
            vienoCodeView.setText(Utils.applyStylesInStrings(this, codeSplit, codeStyles));
        } else {
            TextView vienoCodeView = findViewById(R.id.thankYou_vienoCode);
            // Without a display id it shows the first eight characters of the id, unstyled, so the
            // id must have at least eight characters.
            vienoCodeView.setText(getString(R.string.thankyou_vieno_code, reservation.get_id().substring(0, 8)));
        }

        int screenWidth = Utils.getScreenWidth();
        // One third of the screen width, used by Glide as the override size for every logo below.
        int imageSize = screenWidth / 3;

        // The background is loaded only when a URL is present, and DiskCacheStrategy.ALL caches it
        // on disk.
        if (reservation.getVieno_type().getTheme().getCoupon_bg_image() != null) {
            Glide.with(this).load(reservation.getVieno_type().getTheme().getCoupon_bg_image()).diskCacheStrategy(DiskCacheStrategy.ALL).into((ImageView) findViewById(R.id.thankyou_couponImage));
        }
        int logosSize = reservation.getVieno_type().getLogosSize();
        // A count of 0, or any count other than 1 or 2, shows the bundled default drawable. A
        // count of 1 puts a single logo in the default icon slot, and a count of 2 shows both
        // branded logos side by side.
        if (logosSize == 0) {
            findViewById(R.id.thankYou_brandedLogos).setVisibility(View.GONE);
            findViewById(R.id.thankYou_defaultIcon).setVisibility(View.VISIBLE);
            ImageView defaultIcon = findViewById(R.id.thankYou_defaultIcon);
            defaultIcon.setImageDrawable(getResources().getDrawable(R.drawable.regular_vieno_image_thank_you));
            defaultIcon.setVisibility(View.VISIBLE);
        } else if (logosSize == 1) {
            findViewById(R.id.thankYou_brandedLogos).setVisibility(View.GONE);
            ImageView imageView = findViewById(R.id.thankYou_defaultIcon);
            // Uses logo 1 when it is non-null and non-empty, and falls back to logo 2 otherwise.
            String logo = reservation.getVieno_type().getTheme().getCoupon_logo_image_1() != null && !reservation.getVieno_type().getTheme().getCoupon_logo_image_1().isEmpty() ? reservation.getVieno_type().getTheme().getCoupon_logo_image_1() : reservation.getVieno_type().getTheme().getCoupon_logo_image_2();
            Glide.with(this).load(logo)
                    .override(imageSize, imageSize)
                    .diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
            imageView.setVisibility(View.VISIBLE);
        } else if (logosSize == 2) {
            findViewById(R.id.thankYou_brandedLogos).setVisibility(View.VISIBLE);
            findViewById(R.id.thankYou_defaultIcon).setVisibility(View.GONE);
            Glide.with(this).load(reservation.getVieno_type().getTheme().getCoupon_logo_image_1()).override(imageSize, imageSize).diskCacheStrategy(DiskCacheStrategy.ALL).into((ImageView) findViewById(R.id.branded_logo_1));
            Glide.with(this).load(reservation.getVieno_type().getTheme().getCoupon_logo_image_2()).override(imageSize, imageSize).diskCacheStrategy(DiskCacheStrategy.ALL).into((ImageView) findViewById(R.id.branded_logo_2));
        } else {
            findViewById(R.id.thankYou_brandedLogos).setVisibility(View.GONE);
            findViewById(R.id.thankYou_defaultIcon).setVisibility(View.VISIBLE);
            ImageView defaultIcon = findViewById(R.id.thankYou_defaultIcon);
            defaultIcon.setImageDrawable(getResources().getDrawable(R.drawable.regular_vieno_image_thank_you));
            defaultIcon.setVisibility(View.VISIBLE);
        }
        // The message view is shown only when the vieno type has a thank-you message, and hidden
        // otherwise.
        if (reservation.getVieno_type().hasThankYouMessage()) {
            findViewById(R.id.thankYou_vienoMessage).setVisibility(View.VISIBLE);
            TextView vienoMessage = findViewById(R.id.thankYou_vienoMessage);
            vienoMessage.setText(reservation.getVieno_type().getThankYouMessageWithFont(getCalriraApplication()));
        } else {
            findViewById(R.id.thankYou_vienoMessage).setVisibility(View.GONE);
        }



        SavedData.showRatingWhenPossible();
    }

    @Override
    public void onBackPressed() {
        // With a network, it opens PlacesActivity with FLAG_ACTIVITY_CLEAR_TOP, so any activities
        // above an existing PlacesActivity in the task are cleared. Offline, it goes to places and
        // finishes this screen explicitly.
        if (Utils.isNetworkAvailable(this)) {
            Navigation.goTo(this, new Intent(this, PlacesActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        } else {
            Navigation.goToPlaces(this);
            finish();
        }
    }

    @Override
    int getLayoutResId() {
        return R.layout.a_thankyou;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.thankyou_reportBtn:
                // Opens the report screen only when a last interacted venue is saved, since
                // ReportActivity backs out without one.
                if (SavedData.getLastInteractedVenue() != null) {
                    Navigation.goToReportActivity(this);
                }
                break;
            case R.id.thankyou_share_btn:
                shareReservation();
                break;
            case R.id.thankyou_survey_btn:
                // Reads the saved user's last completion id; loadSurvey shows a toast when that id
                // is null.
                loadSurvey(SavedData.getUser().getLastCompletionId());
                break;
            default:
                break;
        }
    }

    private void loadSurvey(String completionId) {
        if (completionId != null) {
            // Fetches the survey for the given completion, shows it in a SurveyDialogsFragment,
            // and shows a toast once it has been answered.
            API.getApi(true).getSurveyForCompletion(completionId).enqueue(new NetCallback<ApiResult<SurveyResult>>() {
                @Override
                public void onSuccess(ApiResult<SurveyResult> result) {
                    handleSurveyResult(result);
                }

                private void handleSurveyResult(ApiResult<SurveyResult> surveyResponse) {
                    SurveyDialogsFragment surveyDialogs = SurveyDialogsFragment.newInstance(surveyResponse.getResult().getSurvey());
                    surveyDialogs.show(getSupportFragmentManager(), null);
                    // The answered listener is attached after show and fires only when the survey
                    // is answered.
                    surveyDialogs.setOnSurveyAnsweredInteractor(new SurveyDialogsFragment.OnSurveyAnswered() {
                        @Override
                        public void onSurveyAnswered() {
                            Toast.makeText(ThankYouActivity.this, getString(R.string.surveys_thank_you), Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onApiError(ApiErrorResult error) {
                    // API errors appear as a short toast; general errors keep NetCallback's
                    // default handling.
                    Toast.makeText(ThankYouActivity.this, error.getError(), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Toast.makeText(this, getString(R.string.thankyou_no_more_survey), Toast.LENGTH_SHORT).show();
        }
    }

    private void shareReservation() {
        // The title names the venue, and the metadata carries route "map" plus the tracking
        // fields. utm_medium is built from the venue's country, so a country of "gr" gives
        // "app_gr".
        BranchUniversalObject buo = new BranchUniversalObject()
                .setCanonicalIdentifier("share")
                .setTitle(getString(R.string.share_thankyou_title, reservation.getVenue().getName()))
                .setContentDescription(getString(R.string.share_thankyou_link_body))
                .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
                .addContentMetadata("route", "map")
                .setContentImageUrl("https://assets.example/api/share_image.png")
                .addContentMetadata("utm_content", "redeemed_thankyoucard")
                .addContentMetadata("utm_source", "in_app")
                .addContentMetadata("utm_medium", "app_" + reservation.getVenue().getLocation().getCountry())
                .addContentMetadata("utm_campaign", "organic");


        LinkProperties lp = new LinkProperties()
                .setChannel("in_app")
                .setFeature("thank_you");

        // Configures the share sheet's subject and body, a set of preferred sharing targets, and a
        // full-width layout.
        ShareSheetStyle ss = new ShareSheetStyle(this, getString(R.string.share_thankyou_subject), getString(R.string.share_thankyou_body))
                .setMoreOptionStyle(getResources().getDrawable(android.R.drawable.ic_menu_search), "Show more")
                .addPreferredSharingOption(SharingHelper.SHARE_WITH.FACEBOOK)
                .addPreferredSharingOption(SharingHelper.SHARE_WITH.WHATS_APP)
                .addPreferredSharingOption(SharingHelper.SHARE_WITH.FACEBOOK_MESSENGER)
                .addPreferredSharingOption(SharingHelper.SHARE_WITH.INSTAGRAM)
                .addPreferredSharingOption(SharingHelper.SHARE_WITH.TWITTER)
                .addPreferredSharingOption(SharingHelper.SHARE_WITH.GMAIL)
                .setAsFullWidthStyle(true)
                .setSharingTitle("Share With");

        // Every callback is empty, so nothing is done with the share outcome.
        buo.showShareSheet(this, lp, ss, new Branch.BranchLinkShareListener() {
            @Override
            public void onShareLinkDialogLaunched() {
            }

            @Override
            public void onShareLinkDialogDismissed() {
            }

            @Override
            public void onLinkShareResponse(String sharedLink, String sharedChannel, BranchError error) {
            }

            @Override
            public void onChannelSelected(String channelName) {
            }
        });
        // Asks Branch to list this content for Google Search, which matches the public indexing
        // mode set above.
        buo.listOnGoogleSearch(this);
    }
}
