/*
 * Displays the user's unused reservation as a ticket, from which it can be redeemed, deleted or
 * shared, and offers reporting and map directions to the venue. onCreate reads the reservation and
 * venue from SavedData and fills the views. It also starts the pulsing redeem background and works
 * out the distance from the last saved location, which sets canRedeem. onClick routes each button.
 * Redeeming first checks the minimum wait stored in SavedData, then either posts the completion to
 * the server or, when offline, stores it as a pending completion and schedules a network-bound job
 * to send it. A successful delete or completion clears the unused reservation, saves the user,
 * posts a RegisterActionOnVenueEvent and leaves this screen.
 */
package com.calrira.android.activities;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.firebase.jobdispatcher.Constraint;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;
import com.calrira.android.R;
import com.calrira.android.core.Analytics;
import com.calrira.android.core.CalriraPrompt;
import com.calrira.android.core.Navigation;
import com.calrira.android.core.NetworkChangeService;
import com.calrira.android.core.SavedData;
import com.calrira.android.core.Utils;
import com.calrira.android.eventbus.RegisterActionOnVenueEvent;
import com.calrira.android.fragments.WaitingFragmentDialog;
import com.calrira.android.interfaces.IPrompt;
import com.calrira.android.models.User;
import com.calrira.android.server.API;
import com.calrira.android.server.ApiErrorResult;
import com.calrira.android.server.NetCallback;
import com.calrira.android.server.models.PlaceInReservation;
import com.calrira.android.server.models.Reservation;
import com.calrira.android.views.TextView;
import com.google.gson.JsonObject;
import com.rollbar.android.Rollbar;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.SharingHelper;
import io.branch.referral.util.LinkProperties;
import io.branch.referral.util.ShareSheetStyle;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

/**
 * Shows the user's current ticket, from which it can be redeemed, shared or deleted.
 */
public class TicketActivity extends CalriraActivity implements View.OnClickListener {

    private PlaceInReservation venue;
    private Reservation reservation;
    //whether the user is within 1km of the venue
    private boolean canRedeem = false;
    // The redeem background's endless pulse, cancelled when the screen is destroyed.
    private ValueAnimator redeemAnimator;
    /**
     * Distance in metres from the last saved location to the venue. It stays at -1000 when no
     * location was saved, and that value is then sent with a completion.
     */
    private float curDistance = -1000;
    /**
     * Assigned once in onCreate from SavedData, not from a fresh location fix.
     */
    protected Location mCurrentLocation;

    /**
     * Without a user or an unused reservation, the screen reports a warning and redirects to the
     * landing screen, leaving reservation and venue null. Otherwise every view is filled from the
     * reservation, so reservation and venue must be set before anything else here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkStateLastUpdate = true;
        actionLogo.setVisibility(View.GONE);

        if (SavedData.getUser() == null || !SavedData.getUser().hasReservation()) {
            Rollbar.reportMessage("TicketActivity : user does not have mReservation", "warning");
            Navigation.gotToLandingRegisterLoginActivity(this);
        } else {
            reservation = SavedData.getUser().getUnusedReservation();
            venue = reservation.getVenue();

            toolbarTitle.setText(venue.getName());
            toolbarTitle.setSelected(true);
            toolbarTitle.setTextSize(26);
            toolbarTitle.setVisibility(View.VISIBLE);

            // Joins the label, the type's styled name, its connector word and the formatted price
            // with single spaces. TextUtils.concat keeps the styling spans of the name.
            final CharSequence formattedValue = TextUtils.concat(getString(R.string.ticket_vieno_value), " ", reservation.getVieno_type().getNameWithFont(getCalriraApplication()),
                    " ", reservation.getVieno_type().getNamePriceConnection(), " ",
                    reservation.getVieno_type().getPriceWithCurrencyFormatted());
            ((TextView) findViewById(R.id.ticket_calriraValue)).setText(formattedValue);
            // The brand explanation appears only for a "specific_brand" type at a venue whose
            // country code is "gr". In every other case the label keeps its layout visibility.
            if (reservation.getVieno_type().getType().equals("specific_brand") && venue.getLocation().getCountry().equals("gr")) {
                TextView tv = (TextView) findViewById(R.id.ticket_brandedExplainLabel);
                tv.setText(getString(R.string.main_ticket_branded_explain_label, reservation.getVieno_type().getNameWithFont(getCalriraApplication()),
                        reservation.getVieno_type().getPriceWithCurrencyFormatted()));
                tv.setVisibility(View.VISIBLE);
            }

            // Calendar.MONTH counts from 0, hence the +1. A validity ending on 5 March gives day 5
            // and month 3 before padding, shown day first.
            Calendar cal = Calendar.getInstance();
            cal.setTime(reservation.getValidUntil());
            ((TextView) findViewById(R.id.ticket_validateUntilLabel)).setText(getString(R.string.ticket_validate_until, Utils.zeroPad(cal.get(Calendar.DAY_OF_MONTH)) + "/" + Utils.zeroPad((cal.get(Calendar.MONTH) + 1))));

            // The whole redeem area and its button share one click handler, so both start the same
            // redeem flow.
            final LinearLayout redeemLayout = (LinearLayout) findViewById(R.id.ticket_redeem);
            findViewById(R.id.ticket_redeem_btn).setOnClickListener(this);
            redeemLayout.setOnClickListener(this);

            // The pulse blends the two app colours in HSV space, from app_strong to app_color.
            final float[] startHsv = new float[3];
            final float[] endHsv = new float[3];

            Color.colorToHSV(ContextCompat.getColor(this, R.color.app_strong), startHsv);
            Color.colorToHSV(ContextCompat.getColor(this, R.color.app_color), endHsv);

            // Runs from 0 to 1 over 4 s, and with REVERSE and INFINITE repeat it runs back again
            // without end. The background therefore swings to app_color and back every 8 s.
            final ValueAnimator anim = ValueAnimator.ofFloat(0, 1);
            anim.setDuration(4000);
            anim.setRepeatCount(ValueAnimator.INFINITE);
            anim.setRepeatMode(ValueAnimator.REVERSE);

            // One array is reused on every frame. Each HSV component is interpolated linearly by
            // the animated fraction: at fraction 0.5, a hue going from 0 to 40 gives 20. Hue is
            // treated as a plain number, not wrapped around the colour wheel.
            final float[] blended = new float[3];
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(final ValueAnimator animation) {
                    blended[0] = startHsv[0] + (endHsv[0] - startHsv[0]) * animation.getAnimatedFraction();
                    blended[1] = startHsv[1] + (endHsv[1] - startHsv[1]) * animation.getAnimatedFraction();
                    blended[2] = startHsv[2] + (endHsv[2] - startHsv[2]) * animation.getAnimatedFraction();
                    redeemLayout.setBackgroundColor(Color.HSVToColor(blended));
                }
            });

            anim.start();
            // Kept so onDestroy can cancel the endless animation.
            redeemAnimator = anim;
            // Eligibility comes from the last saved location. At 850 m canRedeem is true, and at
            // 1200 m it is false. With no saved location, canRedeem stays false and curDistance
            // stays -1000.
            mCurrentLocation = SavedData.getLastLocation();
            if (mCurrentLocation != null) {
                curDistance = mCurrentLocation.distanceTo(venue.getGpsLocation());
                canRedeem = (curDistance <= 1000);
            }
            // Logos are requested as squares a third of the screen width, for example 360×360 px
            // on a 1080 px wide screen.
            int imageSize = Utils.getScreenWidth() / 3;

            // The coupon background loads only when the theme supplies one. DiskCacheStrategy.ALL
            // keeps both the source and the resized image on disk.
            if (reservation.getVieno_type().getTheme().getCoupon_bg_image() != null) {
                Glide.with(this)
                        .load(reservation.getVieno_type().getTheme().getCoupon_bg_image())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into((ImageView) findViewById(R.id.ticket_couponImage));
            }
            // The logo count picks the layout. A count of 0, or any count above 2, shows the
            // built-in default icon. A count of 1 shows one logo in the default icon's place. A
            // count of 2 shows both logos in the branded container.
            int logosSize = reservation.getVieno_type().getLogosSize();
            if (logosSize == 0 ) {
                findViewById(R.id.branded_container).setVisibility(View.GONE);
                findViewById(R.id.ticket_defaultIcon).setVisibility(View.VISIBLE);
                ImageView logo = ((ImageView) findViewById(R.id.ticket_defaultIcon));
                logo.setImageDrawable(getResources().getDrawable(R.drawable.regular_vieno_image_ticket));
                logo.setVisibility(View.VISIBLE);
            } else if (logosSize == 1) {
                findViewById(R.id.branded_container).setVisibility(View.GONE);
                ImageView logo = ((ImageView) findViewById(R.id.ticket_defaultIcon));
                String imageUrl = reservation.getVieno_type().getTheme().getCoupon_logo_image_1();
                // A single logo may be stored in either slot, so a null or empty first slot falls
                // back to the second.
                if (imageUrl == null || imageUrl.isEmpty())
                    imageUrl = reservation.getVieno_type().getTheme().getCoupon_logo_image_2();
                Glide.with(this)
                        .load(imageUrl)
                        .override(imageSize, imageSize)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(logo);
                logo.setVisibility(View.VISIBLE);
            } else if (logosSize == 2) {
                findViewById(R.id.branded_container).setVisibility(View.VISIBLE);
                findViewById(R.id.ticket_defaultIcon).setVisibility(View.GONE);
                Glide.with(this)
                        .load(reservation.getVieno_type().getTheme().getCoupon_logo_image_1())
                        .override(imageSize, imageSize)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into((ImageView) findViewById(R.id.branded_logo_1));
                Glide.with(this)
                        .load(reservation.getVieno_type().getTheme().getCoupon_logo_image_2())
                        .override(imageSize, imageSize)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into((ImageView) findViewById(R.id.branded_logo_2));
            } else {
                findViewById(R.id.branded_container).setVisibility(View.GONE);
                findViewById(R.id.ticket_defaultIcon).setVisibility(View.VISIBLE);
                ImageView logo = ((ImageView) findViewById(R.id.ticket_defaultIcon));
                logo.setImageDrawable(getResources().getDrawable(R.drawable.regular_vieno_image_ticket));
                logo.setVisibility(View.VISIBLE);
            }

            findViewById(R.id.ticket_cancelBtn).setOnClickListener(this);
            findViewById(R.id.ticket_inviteFriends).setOnClickListener(this);
            findViewById(R.id.ticket_reportBtn).setOnClickListener(this);
            findViewById(R.id.ticket_directions).setOnClickListener(this);
        }
    }

    @Override
    int getLayoutResId() {
        return R.layout.a_ticket;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The animator repeats forever and reaches the redeem layout through its listener. Cancelling
     * it here stops the colour updates once the screen is destroyed.
     */
    @Override
    protected void onDestroy() {
        if (redeemAnimator != null) {
            redeemAnimator.cancel();
        }
        super.onDestroy();
    }

    /**
     * Dispatches by view id; clicks on any other id are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ticket_cancelBtn:
                if (reservation != null) {
                    // Deletion asks for confirmation first, and a "no" leaves everything
                    // unchanged.
                    CalriraPrompt.showPrompt(getString(R.string.alert_delete_reservation_title),
                            getString(R.string.alert_delete_reservation),
                            getString(R.string.yes),
                            getResources().getString(R.string.no),
                            this,
                            new IPrompt() {
                                @Override
                                public void onPositiveClicked() {
                                    // A wait dialog stays up while the delete request runs, and
                                    // every outcome dismisses it.
                                    final Dialog dialog = WaitingFragmentDialog.createDialog(TicketActivity.this);
                                    dialog.show();
                                    API.getApi(false).deleteReservation(reservation.get_id()).enqueue(new NetCallback<ResponseBody>() {
                                        @Override
                                        public void onSuccess(ResponseBody result) {
                                            onReservationDeleted(result);
                                        }

                                        public void onReservationDeleted(ResponseBody responseBody) {
                                            dialog.dismiss();
                                            // The analytics distance is sent as text in
                                            // kilometres, so 2500 m becomes "2.5". It is "unknown"
                                            // when either the app's current location or the venue
                                            // location is missing.
                                            String distanceCurrentLocationFromVenue = "unknown";
                                            if (getCalriraApplication().currentLocation != null && reservation.getVenue().getLocation() != null) {
                                                distanceCurrentLocationFromVenue = String.valueOf((getCalriraApplication().currentLocation.distanceTo(reservation.getVenue().getGpsLocation()))/1000.0f);
                                            }

                                            Analytics.unreserve(reservation.getVenue(), reservation.getVieno_type(), distanceCurrentLocationFromVenue, reservation.get_id());
                                            Toast.makeText(TicketActivity.this, R.string.mainticketactivity_delete_ticket, Toast.LENGTH_LONG).show();

                                            // Local ticket state is cleared and saved before
                                            // navigating. Listeners of the event below then see
                                            // the user with no reservation, no last interacted
                                            // venue and no pending completion.
                                            SavedData.getUser().setUnusedReservation(null);
                                            SavedData.getUser().setCompleted(false);
                                            SavedData.setLastInteractedVenue(null);
                                            SavedData.clearPendingCompletion();
                                            SavedData.updateUser();
                                            EventBus.getDefault().post(new RegisterActionOnVenueEvent());
                                            Navigation.goToPlaces(TicketActivity.this);
                                            finish();
                                        }

                                        // On an API error only the dialog closes; the ticket and
                                        // the screen stay as they were.
                                        @Override
                                        public void onApiError(ApiErrorResult result) {
                                            dialog.dismiss();
                                        }

                                        @Override
                                        public void onGeneralError() {
                                            super.onGeneralError();
                                            dialog.dismiss();
                                        }
                                    });
                                }

                                @Override
                                public void onNegativeClicked() {
                                    // Do Nothing
                                }
                            });
                }
                break;
            case R.id.ticket_directions:
                // Builds a geo URI with the venue's latitude and longitude and the URI-encoded
                // address as the query, limited to the Google Maps package. If no activity
                // resolves it, the tap does nothing.
                com.calrira.android.server.models.Location loc = reservation.getVenue().getLocation();
                Uri gmmIntentUri = Uri.parse(String.format(Locale.getDefault(), "geo:%s,%s?q=%s", loc.getLat(), loc.getLng(), Uri.encode(loc.getAddress())));
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                mapIntent.setPackage("com.google.android.apps.maps");
                if (mapIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(mapIntent);
                }
                break;
            case R.id.ticket_inviteFriends:
                // Passes the venue's first photo as the share image, or null when it has no photos
                // so that shareVenue uses its fallback image.
                shareVenue(reservation.getVenue().get_id(),
                        reservation.getVenue().getName(),
                        reservation.getVenue().getPhotos().size() > 0 ? reservation.getVenue().getPhotos().get(0) : null,
                        reservation.getVenue().getLocation().getCountry());
                break;
            case R.id.ticket_redeem:
            case R.id.ticket_redeem_btn:
                // Minutes elapsed since the earliest allowed completion time; a negative value
                // means that time is still ahead. toMinutes truncates toward zero. So 30 s before
                // it (-30000 ms) gives 0 and opens the redeem prompt, while 90 s before gives -1
                // and shows the wait prompt.
                long waitingTime = TimeUnit.MILLISECONDS.toMinutes(new Date().getTime() - SavedData.getMinimumDateBeforeCompletion());
                if (waitingTime < 0) {
                    showWaitForVenuePrompt();
                } else {
                    showRedeemPrompt();
                }
                break;
            case R.id.ticket_reportBtn:
                // The report screen opens only when a last interacted venue is stored.
                if (SavedData.getLastInteractedVenue() != null) {
                    Navigation.goToReportActivity(this);
                }
                break;
        }
    }

    /**
     * Builds a Branch content object for the venue and opens Branch's share sheet, listing the
     * preferred apps first. The object carries the sharer's id and display name plus utm tags, and
     * utm_medium holds the venue country, for example "app_gr". A null logoURL is replaced by the
     * fallback image for both the content image and venue_photo. The listener callbacks are empty,
     * so nothing is recorded about the share result.
     */
    private void shareVenue(String venueID, String venueName, String logoURL, String country) {
        User user = SavedData.getUser();
        BranchUniversalObject buo = new BranchUniversalObject()
                .setCanonicalIdentifier("venues/"+venueID)
                .setTitle(getString(R.string.share_precoupond_title, venueName))
                .setContentDescription(getString(R.string.share_precoupon_link_body))
                .setContentImageUrl(logoURL != null ? logoURL : "https://assets.example/api/vieno_text.png")
                .addContentMetadata("route", "venue")
                .addContentMetadata("venue_photo", logoURL == null ? "https://assets.example/api/vieno_text.png" : logoURL)
                .addContentMetadata("venue_id", venueID)
                .addContentMetadata("userId", user.getUserId())
                .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
                .addContentMetadata("userName", user.getClient().getDetails().getDisplayName())
                .addContentMetadata("utm_content", "precoupon_card")
                .addContentMetadata("utm_source", "in_app")
                .addContentMetadata("utm_medium", "app_" + country)
                .addContentMetadata("utm_campaign", "organic");

        LinkProperties lp = new LinkProperties()
                .setChannel("in_app")
                .setFeature("precoupon");

        ShareSheetStyle ss = new ShareSheetStyle(TicketActivity.this, getString(R.string.share_precoupon_subject), getString(R.string.share_precoupon_body))
                .setMoreOptionStyle(getResources().getDrawable(android.R.drawable.ic_menu_search), "Show more")
                .addPreferredSharingOption(SharingHelper.SHARE_WITH.FACEBOOK)
                .addPreferredSharingOption(SharingHelper.SHARE_WITH.WHATS_APP)
                .addPreferredSharingOption(SharingHelper.SHARE_WITH.FACEBOOK_MESSENGER)
                .addPreferredSharingOption(SharingHelper.SHARE_WITH.INSTAGRAM)
                .addPreferredSharingOption(SharingHelper.SHARE_WITH.TWITTER)
                .addPreferredSharingOption(SharingHelper.SHARE_WITH.GMAIL)
                .setAsFullWidthStyle(true)
                .setSharingTitle("Share With");

        buo.showShareSheet(TicketActivity.this, lp,
                ss,
                new Branch.BranchLinkShareListener() {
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
    }

    /**
     * Tells the user they must wait before redeeming at this venue. The single OK button only
     * closes the prompt.
     */
    private void showWaitForVenuePrompt() {
        CalriraPrompt.showPrompt(getString(R.string.alert_dialog_wait_title, venue.getName()),
                getString(R.string.alert_dialog_wait_body),
                getString(R.string.ok), this, new IPrompt() {

                    @Override
                    public void onPositiveClicked() {

                    }

                    @Override
                    public void onNegativeClicked() {

                    }
                });
    }

    /**
     * Confirms redemption, then sends the completion. The body carries the reservation id, the
     * completion time, canRedeem and curDistance. It also carries a "late" flag, which is true
     * only on the offline path.
     */
    private void showRedeemPrompt() {
        CalriraPrompt.showPrompt(getString(R.string.alert_complete_mission_title, venue.getName()),
                getString(R.string.alert_complete_mission),
                getString(R.string.redeem_now),
                getResources().getString(R.string.no), this, new IPrompt() {
                    @Override
                    public void onPositiveClicked() {
                        JsonObject body = new JsonObject();
                        // Formats in UTC with a literal Z, giving ISO-8601 text with milliseconds.
                        // Without setTimeZone, local time would be written under a Z suffix.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
                        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

                        body.addProperty("reservationid", reservation.get_id());
                        body.addProperty("completionTime", simpleDateFormat.format(new Date()));
                        body.addProperty("canRedeem", canRedeem);
                        body.addProperty("curDistance", curDistance);

                        // Offline path: the user is marked completed locally at once, and the body
                        // is stored as the pending completion so it can be sent later.
                        if (getCalriraApplication().isOffline()) {
                            // no connection: store the completion and send it later from a scheduled job
                            body.addProperty("late", true);
                            SavedData.getUser().setUnusedReservation(null);
                            SavedData.getUser().setCompleted(true);
                            SavedData.getUser().setCompleteReservation(reservation);
                            SavedData.getUser().setLastCompletionId(reservation.get_id());

                            SavedData.setPendingCompletion(body);
                            SavedData.updateUser();

                            Analytics.completeReservationWithNoInternet(venue, reservation.getVieno_type(), canRedeem, curDistance);

                            EventBus.getDefault().post(new RegisterActionOnVenueEvent());

                            // The job runs NetworkChangeService with the completion fields as
                            // extras, once any network is available and within 0 to 21600 s (6 h).
                            // Lifetime.FOREVER keeps it across reboots, and retries back off
                            // exponentially. Its tag is unique per reservation and replaceCurrent
                            // is set, so scheduling again for the same reservation replaces the
                            // earlier job. mustSchedule throws on failure rather than returning a
                            // result code.
                            FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(TicketActivity.this));
                            Bundle scheduleParams = new Bundle();
                            scheduleParams.putString("user_id", SavedData.getUser().getUserId());
                            scheduleParams.putString("completion_reservation_id", reservation.get_id());
                            // The time is formatted a second time here, so it can differ by a few
                            // milliseconds from completionTime in the stored body.
                            scheduleParams.putString("completion_completiontime", simpleDateFormat.format(new Date()));
                            scheduleParams.putBoolean("completion_canredeem", canRedeem);
                            scheduleParams.putDouble("completion_curdistance", curDistance);

                            Job myJob = dispatcher.newJobBuilder()
                                    .setService(NetworkChangeService.class)
                                    .setTag("completion-"+reservation.get_id())
                                    .setRecurring(false)
                                    .setLifetime(Lifetime.FOREVER)
                                    .setTrigger(Trigger.executionWindow(0, 60 * 60 * 6))
                                    .setReplaceCurrent(true)
                                    .setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
                                    .setConstraints(Constraint.ON_ANY_NETWORK)
                                    .setExtras(scheduleParams)
                                    .build();

                            dispatcher.mustSchedule(myJob);

                            Navigation.gotToThankYouActivity(TicketActivity.this, reservation);
                            TicketActivity.this.finish();
                        } else {
                            body.addProperty("late", false);
                            // Online path: local state changes only after the server accepts the
                            // completion, and any stored pending completion is then cleared.
                            final Dialog dialog = WaitingFragmentDialog.createDialog(TicketActivity.this);
                            dialog.show();
                            API.getApi(false).setComplete(reservation.get_id(), body).enqueue(new NetCallback<ResponseBody>() {
                                @Override
                                public void onSuccess(ResponseBody result) {
                                    onReservationCompleted(result);
                                }

                                public void onReservationCompleted(ResponseBody responseBody) {
                                    Analytics.completeReservation(venue, reservation.getVieno_type(), canRedeem, curDistance, reservation.get_id());
                                    dialog.dismiss();
                                    SavedData.getUser().setUnusedReservation(null);
                                    SavedData.getUser().setCompleted(true);
                                    SavedData.getUser().setCompleteReservation(reservation);
                                    SavedData.getUser().setLastCompletionId(reservation.get_id());
                                    SavedData.updateUser();
                                    SavedData.clearPendingCompletion();
                                    EventBus.getDefault().post(new RegisterActionOnVenueEvent());
                                    Navigation.gotToThankYouActivity(TicketActivity.this, reservation);
                                    TicketActivity.this.finish();
                                }

                                // On a general failure the dialog is hidden and the user stays on
                                // the ticket and can try again.
                                @Override
                                public void onGeneralError() {
                                    super.onGeneralError();
                                    dialog.hide();
                                }

                                // On an API error the dialog is hidden and the server's error text
                                // is shown as a toast.
                                @Override
                                public void onApiError(ApiErrorResult result) {
                                    dialog.hide();
                                    Toast.makeText(getApplicationContext(), result.getError(), Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }

                    @Override
                    public void onNegativeClicked() {
                        //nothing
                    }
                });
    }
}
