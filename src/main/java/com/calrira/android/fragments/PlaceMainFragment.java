/*
 * Shows the full card for one venue: a photo slideshow with page dots, title, distance and filter
 * icons, above a two-tab pager that holds the drink-type list and the info fragment. The host
 * activity calls startNewVenue each time a venue is opened. That call fills the header and hands
 * the venue to both child fragments, which it reaches through the references captured in
 * TabsPagerAdapter.instantiateItem. Reserve taps come back through onReserveButtonClicked, which
 * walks a chain of user and venue checks and then shows a prompt or sends a reservation request; a
 * successful result updates SavedData, posts an event and hides the card. When the info tab
 * reports full details, onPlaceInformationReady builds the Branch share object and reveals the
 * share button; reservationInProgress is shared by every reserve path to block a second request.
 */
package com.calrira.android.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.crashlytics.android.Crashlytics;
import com.calrira.android.R;
import com.calrira.android.activities.PlacesActivity;
import com.calrira.android.core.Analytics;
import com.calrira.android.core.CalriraPrompt;
import com.calrira.android.core.Navigation;
import com.calrira.android.core.SavedData;
import com.calrira.android.core.Utils;
import com.calrira.android.eventbus.ApiLoadingEnd;
import com.calrira.android.eventbus.ApiLoadingStart;
import com.calrira.android.eventbus.RegisterActionOnVenueEvent;
import com.calrira.android.interfaces.IPrompt;
import com.calrira.android.models.User;
import com.calrira.android.server.API;
import com.calrira.android.server.ApiErrorResult;
import com.calrira.android.server.ApiResult;
import com.calrira.android.server.NetCallback;
import com.calrira.android.server.models.Place;
import com.calrira.android.server.models.PlaceLite;
import com.calrira.android.server.models.Reservation;
import com.calrira.android.server.models.ReservationRequest;
import com.calrira.android.server.models.ReservationResult;
import com.calrira.android.server.models.VienoType;
import com.calrira.android.views.Dots;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.SharingHelper;
import io.branch.referral.util.LinkProperties;
import io.branch.referral.util.ShareSheetStyle;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as page listener for the info pager (tab analytics), click listener for the share button,
 * and callback target for both tab fragments.
 */
public class PlaceMainFragment extends CalriraFragment implements ViewPager.OnPageChangeListener, View.OnClickListener,
        PlaceInfoFragment.PlaceInfoFragmentInterface, PlaceVienoTypesFragment.VienoTypeInterface {

    public static final String ARG_PLACE = "placeInformation";
    public static final String EXTRA_IMAGE = "mainBarImage";
    public static final String ARG_DIFFERENCE_FROM_CURRENT_LOCATION_IN_METERS = "ARG_DIFFERENCE_FROM_CURRENT_LOCATION_IN_METERS";
    public static final String ARG_FROM_WHERE = "ARG_FROM_WHERE";
    public static final String ARG_LIST_POSITION = "ARG_LIST_POSITION";
    public static final String ARG_PLACE_ID = "ARG_PLACE_ID";
    public static final String ARG_VENUE_PHOTO = "ARG_VENUE_PHOTO";

    //CONTROLS
    private ViewPager photosPager;
    private Dots photosPagerDots;
    private TextView titleView, distanceView;
    private LinearLayout filterTagsLayout;
    private ViewPager infoPager;
    private TabLayout tabLayout;
    private ProgressBar progressBar;
    private AppBarLayout appBarLayout;
    private FloatingActionButton fab;

    //VARIABLES
    private PlaceLite place;
    /**
     * Filter icons are square; 25 dp is converted to pixels once, when the fragment instance is
     * built.
     */
    private int iconSize = Utils.dp2px(25.0F);
    /**
     * Last error toast, kept so a new API error cancels it instead of queueing behind it.
     */
    private Toast toast = null;
    /**
     * True when distanceKm is 200 or more; passed to the drink-type tab and checked before any
     * reservation.
     */
    private boolean farAway = false;
    /**
     * Extra kilometres supplied by the caller, added to the venue's own distance.
     */
    private float distanceOffset = 0;
    /**
     * -1 until a venue is started; afterwards it drives the far-away check, the completion delay
     * and the reserve analytics.
     */
    private float distanceKm = -1;
    /**
     * Source label passed through to the analytics calls.
     */
    private String fromWhere = "";
    private TabsPagerAdapter tabsAdapter;
    /**
     * Index of the venue in PlacesActivity.mPlacesList, or -1 when indexOf finds no equal element.
     */
    private int listPosition = -1;
    private String placeId = null;
    private int frinksCount = 0;
    /**
     * Set to true right before reserve runs and cleared again by the success, general-error and
     * API-error callbacks; while it is true, further reserve taps are ignored.
     */
    private boolean reservationInProgress = false;
    /**
     * Null until the tab adapter instantiates page 0; startNewVenue dereferences it, so the pager
     * must have built its pages first.
     */
    private PlaceVienoTypesFragment vienoTypesFragment;
    /**
     * Null until the tab adapter instantiates page 1.
     */
    private PlaceInfoFragment placeInfoFragment;
    /**
     * Null until onPlaceInformationReady runs; share does nothing while it is null, and the button
     * stays hidden until then.
     */
    private BranchUniversalObject shareObject;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is built with the child fragment manager, so this fragment owns the tab
        // fragments, and the same adapter instance is reused if the view is rebuilt.
        tabsAdapter = new TabsPagerAdapter(getChildFragmentManager());
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view itself.
        return inflater.inflate(R.layout.f_place_main, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy that happens without the view ever having been created.
        if (infoPager != null) {
            infoPager.removeOnPageChangeListener(this);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        photosPager = (ViewPager) view.findViewById(R.id.pager);
        photosPagerDots = (Dots) view.findViewById(R.id.placeInfo_photosPagerDots);
        infoPager = (ViewPager) view.findViewById(R.id.barInfo_viewPager);
        tabLayout = (TabLayout) view.findViewById(R.id.barInfo_tabs);
        filterTagsLayout = (LinearLayout) view.findViewById(R.id.placeInfo_filterTags);
        progressBar = (ProgressBar) view.findViewById(R.id.toolbar_progressBar);
        distanceView = (TextView) view.findViewById(R.id.placeInfo_distance);
        titleView = (TextView) view.findViewById(R.id.placeInfo_title);
        fab = (FloatingActionButton) view.findViewById(R.id.floatingActionButton);
        // Hidden until onPlaceInformationReady has share data ready.
        fab.hide();
        fab.setOnClickListener(this);
        appBarLayout = (AppBarLayout) view.findViewById(R.id.app_bar_layout);

        // The photo pager's only job for its listener is to move the dot indicator.
        photosPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            @Override
            public void onPageSelected(int position) {photosPagerDots.setSelected(position);}
            @Override
            public void onPageScrollStateChanged(int state) {}
        });


        // The adapter must be set before setupWithViewPager so the tab bar can build both tabs
        // from getPageTitle.
        infoPager.setAdapter(tabsAdapter);
        infoPager.addOnPageChangeListener(this);
        tabLayout.setupWithViewPager(infoPager);
        infoPager.setCurrentItem(0);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        // Assumes the host is PlacesActivity; any other activity makes the cast throw
        // ClassCastException.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PlacesActivity)getActivity()).closePlaceMainFragment();
            }
        });

    }

    /**
     * Filter and country are joined with no separator: filter "wifi" with country "IT" gives base
     * + "biz/venue_filters/wifiIT_icon".
     */
    private String buildFilterIconUrl(String filter, String country) {
        return getString(R.string.storage_base_url) + "biz/venue_filters/"+filter+country+"_icon";
    }

    /**
     * Reuses the same views for each venue, so it resets the header, tab, reservation flag and
     * icons left over from the previous venue. It requires onViewCreated to have run and both tab
     * fragments to exist.
     */
    public void startNewVenue(PlaceLite place, String fromWhere, float extraDistance) {
        this.place = place;
        reservationInProgress = false;

        // Reopens the collapsed header and returns to the first tab so the previous venue's scroll
        // state does not carry over.
        appBarLayout.setExpanded(true);
        infoPager.setCurrentItem(0);

        this.distanceOffset = extraDistance;
        this.placeId = this.place.getId();
        this.frinksCount = this.place.getFrinksCount();
        this.fromWhere = fromWhere;


        titleView.setText(this.place.getName());
        titleView.setSelected(true);

        // Caps the slideshow at four photos: six photos give subList(0, 4), three give subList(0,
        // 3).
        List<String> photos = place.getPhotos().subList(0, place.getPhotos().size() > 4 ? 4 : place.getPhotos().size());
        if (photos != null) {
            showPhotos(photos.toArray(new String[photos.size()]));
        }

        // Example: a venue distance of 1.3 plus an offset of 0.2 gives 1.5 km, which is below 200,
        // so farAway is false.
        distanceKm = this.place.getDistance() + this.distanceOffset;
        farAway = distanceKm >= 200;

        // Truncates the text to four characters without rounding: 12.3456 shows as "12.3", 1.5
        // stays "1.5" and 1234.5 shows as "1234".
        String distance = String.valueOf(distanceKm);
        if (distance.length() > 4) {
            distance = distance.substring(0, 4);
        }
        distanceView.setText(distance + " km");
        // Clears the icons left over from the previous venue before new ones load.
        filterTagsLayout.removeAllViews();
        final RequestManager glide = Glide.with(this);

        if (this.place.getFilters() != null) {
            for (int i = 0; i < this.place.getFilters().size(); i++) {
                // Each filter gets its own ImageView, with 10 px of horizontal padding on each
                // side.
                final ImageView iconView = new ImageView(getContext());
                iconView.setLayoutParams(new ViewGroup.LayoutParams(iconSize, iconSize));
                iconView.setPadding(10, 0, 10, 0);

                glide.load(buildFilterIconUrl(place.getFilters().get(i), place.getLocation().getCountry()))
                        .listener(new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {return handleIconFailure(e, model, target, isFirstResource);}
                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {return addIconView(resource, model, target, isFromMemoryCache, isFirstResource);}
                            // The view is added only once its image has loaded, so a failed icon
                            // leaves no gap; icons appear in load-completion order rather than
                            // list order. Returning false lets Glide still put the drawable into
                            // the view.
                            public boolean addIconView(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                filterTagsLayout.addView(iconView);
                                return false;}
                            // Returning false leaves failure handling to Glide; this icon view is
                            // never added to the layout.
                            public boolean handleIconFailure(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                return false;}
                        })
                        .into(iconView);
            }
        }

        // Both tabs receive the new venue, and the drink-type tab also gets the far-away flag that
        // controls its reserve options.
        vienoTypesFragment.setPlaceLite(place, farAway);
        placeInfoFragment.setPlaceLite(place);
        // The list index found here is what loadVienoAmount receives on the next line.
        listPosition = PlacesActivity.mPlacesList.indexOf(place);
        vienoTypesFragment.loadVienoAmount(listPosition);

        Analytics.timeOpenFullInfoPlace();

        final Date now = new Date();
        // Integer division floors the value, so 179.9 minutes counts as 179. After 180 minutes
        // (three hours) since the last saved state update, the user is sent to the landing screen
        // in forced-online mode.
        long minutesPassed = (now.getTime() - SavedData.getLastStateUpdate()) / (1000 * 60);
        if (minutesPassed >= 180) {
            Navigation.gotToLandingRegisterLoginActivityForceOnline(getActivity());
        }
    }

    private void showPhotos(String[] photoList) {
        // Clearing the adapter first drops every page of the previous venue before the new adapter
        // builds fresh ones.
        photosPager.setAdapter(null);
        photosPager.setAdapter(new SlideshowPagerAdapter(getContext(), photoList));
        // The dots match the photo count and start on the first photo; with no photos the
        // slideshow still shows one blank page, but zero dots.
        photosPagerDots.initialize(photoList.length).setSelected(0);
    }

    @Override
    public void onClick(View view) {
        // Only the share button is registered with this listener.
        if (view.getId() == R.id.floatingActionButton) {
            share();
        }
    }

    private void share() {
        if (shareObject != null) {
            // ApiLoadingStart is posted before the sheet opens. The launched, dismissed and
            // share-response callbacks each post ApiLoadingEnd to close it; onChannelSelected does
            // not.
            EventBus.getDefault().post(new ApiLoadingStart());
            // Channel and feature are tags on the generated link, separating in-app venue shares
            // from other links.
            LinkProperties linkProperties = new LinkProperties()
                    .setChannel("in_app")
                    .setFeature("venue");

            // The preferred options are listed first in the sheet; the rest sit behind the "Show
            // more" entry.
            ShareSheetStyle shareSheetStyle = new ShareSheetStyle(getContext(), getString(R.string.share_bar_card_subject), getString(R.string.share_bar_card_body))
                    .setMoreOptionStyle(getResources().getDrawable(android.R.drawable.ic_menu_search), "Show more")
                    .addPreferredSharingOption(SharingHelper.SHARE_WITH.FACEBOOK)
                    .addPreferredSharingOption(SharingHelper.SHARE_WITH.WHATS_APP)
                    .addPreferredSharingOption(SharingHelper.SHARE_WITH.FACEBOOK_MESSENGER)
                    .addPreferredSharingOption(SharingHelper.SHARE_WITH.INSTAGRAM)
                    .addPreferredSharingOption(SharingHelper.SHARE_WITH.TWITTER)
                    .addPreferredSharingOption(SharingHelper.SHARE_WITH.GMAIL)
                    .setAsFullWidthStyle(true)
                    .setSharingTitle("Share With");

            shareObject.showShareSheet(getActivity(), linkProperties, shareSheetStyle,
                    new Branch.BranchLinkShareListener() {
                        @Override
                        public void onShareLinkDialogLaunched() {
                            EventBus.getDefault().post(new ApiLoadingEnd());
                        }
                        @Override
                        public void onShareLinkDialogDismissed() {
                            EventBus.getDefault().post(new ApiLoadingEnd());
                        }
                        @Override
                        public void onLinkShareResponse(String sharedLink, String sharedChannel, BranchError error) {
                            EventBus.getDefault().post(new ApiLoadingEnd());
                        }
                        @Override
                        public void onChannelSelected(String channelName) {}
                    });
        }
    }

    @Override
    public void onReserveButtonClicked(final VienoType vienoType) {
        if (SavedData.getUser().getCompleted()) {
            goToThankYou();
        } else if (place.getRevisitIn() > 0) {
            showRevisitPrompt();
        } else if (farAway) {
            showTooFarAwayPrompt();
        } else if (SavedData.getUser().getUnusedReservation() != null) {
            if (place.getId().equals(SavedData.getUser().getUnusedReservation().getVenue().get_id())) {
                if (vienoType.get_id().equals(SavedData.getUser().getUnusedReservation().getVieno_type().get_id())) {
                    Navigation.goToCalriraTicket(getActivity());
                } else {
                    showAlreadyReservedPrompt(vienoType);
                }
            } else {
                if (place.getFrinksCount() > 0) {
                    showAlreadyReservedPrompt(vienoType);
                } else {
                    showNoMoreVienosPrompt();
                }
            }
        } else if (SavedData.getUser().getUnusedReservation() == null) {
            if (place.getFrinksCount() > 0) {
                // Ignores repeated taps while a request is still running.
                if (!reservationInProgress) {
                    reservationInProgress = true;
                    reserve(vienoType);
                }
            } else {
                showNoMoreVienosPrompt();
            }
        }
    }

    private void showTooFarAwayPrompt() {
        CalriraPrompt.showPrompt(getString(R.string.place_too_far_away), getString(R.string.ok), getContext(), null).show();
    }

    private void showNoMoreVienosPrompt() {
        CalriraPrompt.showPrompt(getString(R.string.place_info_no_more_vienos, place.getName()), getString(R.string.ok), getContext(), null).show();
    }

    private void showRevisitPrompt() {
        CalriraPrompt.showPrompt(getString(R.string.place_info_revisitin_x_days, place.getRevisitIn()), getString(R.string.ok), getContext(), null).show();
    }

    /**
     * Confirming logs an unreserve for the current unused reservation and then requests the new
     * drink type; the stored reservation is replaced only when the server result arrives in
     * handleReservationResult.
     */
    private void showAlreadyReservedPrompt(final VienoType vienoType) {
        CalriraPrompt.showPrompt(getString(R.string.place_info_user_already_reserved_title),
                getString(R.string.place_info_user_already_reserved_body, vienoType.getDrink_sentence(getCalriraApplication()), place.getName()),
                getString(R.string.yes),
                getString(R.string.no),
                getContext(),

                new IPrompt() {
                    @Override
                    public void onPositiveClicked() {
                        if (!reservationInProgress) {
                            reservationInProgress = true;
                            User user = SavedData.getUser();
                            // Distance to the currently reserved venue, in kilometres: distanceTo
                            // returns metres, so 2500 m becomes "2.5". It is "-1" whenever the
                            // location or any part of the reservation chain is missing.
                            String distance = getCalriraApplication().currentLocation != null && user != null && user.getUnusedReservation() != null && user.getUnusedReservation().getVenue() != null && user.getUnusedReservation().getVenue().getGpsLocation() != null
                                    ? String.valueOf(getCalriraApplication().currentLocation.distanceTo(user.getUnusedReservation().getVenue().getGpsLocation()) / 1000)
                                    : "-1";
                            Analytics.unreserve(user.getUnusedReservation().getVenue(), user.getUnusedReservation().getVieno_type(), distance, user.getUnusedReservation().get_id());

                            reserve(vienoType);
                        }
                    }

                    // Declining leaves the existing reservation and the in-progress flag
                    // untouched.
                    @Override
                    public void onNegativeClicked() {

                    }
                }
        ).show();
    }

    private void goToThankYou() {
        // Hands the saved completed reservation to the thank-you screen.
        Navigation.gotToThankYouActivityFromMap(getActivity(), SavedData.getUser().getCompleteReservation());
    }

    /**
     * Shows a blocking waiting dialog and sends the venue id, drink type id and price. Each
     * callback path dismisses the dialog and clears reservationInProgress, so the next reserve tap
     * can proceed.
     */
    private void reserve(final VienoType vienoType) {
        final Dialog waitingDialog = WaitingFragmentDialog.createDialog(getActivity());
        waitingDialog.show();
        API.getApi(false)
                .setReservation(new ReservationRequest(place.getId(), vienoType.get_id(), vienoType.getPrice()))
                .enqueue(new NetCallback<ApiResult<ReservationResult>>() {

                    @Override
                    public void onSuccess(ApiResult<ReservationResult> response) {
                        handleReservationResult(response);
                    }

                    private void handleReservationResult(ApiResult<ReservationResult> result) {
                        reservationInProgress = false;
                        waitingDialog.dismiss();
                        Reservation reservation = result.getResult().getReservation();
                        // The server's reservation replaces the saved user's unused reservation
                        // before updateUser is called, so later checks in onReserveButtonClicked
                        // see it.
                        SavedData.getUser().setUnusedReservation(reservation);
                        SavedData.updateUser();
                        SavedData.setLastInteractedVenue(reservation.getVenue());
                        // Sets the earliest completion time: at 0.5 km or more it is two minutes
                        // from now (a reservation made at 10:00 at 1.2 km gives 10:02); closer
                        // than that, it is now.
                        if (distanceKm >= 0.5) {
                            Calendar calendar = Calendar.getInstance();
                            calendar.add(Calendar.MINUTE, 2);
                            SavedData.setMinimumDateBeforeCompletion(calendar.getTime().getTime());
                        } else {
                            SavedData.setMinimumDateBeforeCompletion(new Date().getTime());
                        }
                        // Tells other event subscribers that the user acted on a venue.
                        EventBus.getDefault().post(new RegisterActionOnVenueEvent());
                        Analytics.reserve(place, vienoType, distanceKm, reservation.get_id(), fromWhere);
                        ((PlacesActivity)getActivity()).hidePlaceMainFragment();
                        // Prefetches the three coupon theme images into Glide's cache at a third
                        // of screen width, so a 1080 px screen gives 360 x 360, and later loads of
                        // these URLs can come from the cache.
                        int imageSize = Utils.getScreenWidth()/3;
                        Glide.with(getContext()).load(reservation.getVieno_type().getTheme().getCoupon_bg_image()).downloadOnly(imageSize, imageSize);
                        Glide.with(getContext()).load(reservation.getVieno_type().getTheme().getCoupon_logo_image_1()).downloadOnly(imageSize, imageSize);
                        Glide.with(getContext()).load(reservation.getVieno_type().getTheme().getCoupon_logo_image_2()).downloadOnly(imageSize, imageSize);
                    }

                    @Override
                    public void onGeneralError() {
                        // The parent's default general-error handling runs first, then this
                        // fragment's own cleanup.
                        super.onGeneralError();
                        waitingDialog.dismiss();
                        reservationInProgress = false;
                    }

                    @Override
                    public void onApiError(ApiErrorResult result) {
                        waitingDialog.dismiss();
                        // A toast appears only when the error carries a message, but the dialog
                        // and in-progress flag are cleared either way.
                        if (result != null
                                && result.getError() != null) {

                            // Cancels the previous toast so a new error replaces it instead of
                            // waiting behind it.
                            if (toast != null) {
                                toast.cancel();
                            }
                            toast = Toast.makeText(getActivity().getApplicationContext(), result.getError(), Toast.LENGTH_LONG);
                            // Sends the same error text to the Crashlytics log so it shows up with
                            // crash reports.
                            Crashlytics.getInstance().core.log(Log.ERROR, "TOAST", result.getError());
                            toast.show();
                        }
                        reservationInProgress = false;
                    }
                });
    }

    @Override
    public void onPlaceInformationReady(Place place) {
        shareObject = new BranchUniversalObject()
                .setCanonicalIdentifier("venues/" + this.place.getId())
                .setTitle(getString(R.string.share_bar_card_title, place.getName()))
                .setContentDescription(getString(R.string.share_bar_card_link_body))
                .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
                .setContentImageUrl(this.place.getCoverPhoto())
                .addContentMetadata("route", "venue")
                .addContentMetadata("venue_photo", this.place.getCoverPhoto())
                .addContentMetadata("venue_id", this.place.getId())
                .addContentMetadata("userId", SavedData.getUser().getUserId())
                .addContentMetadata("utm_content", "venue_card")
                .addContentMetadata("utm_source", "in_app")
                .addContentMetadata("utm_medium", "app_" + place.getLocation().getCountry())
                .addContentMetadata("utm_campaign", "organic");
        shareObject.listOnGoogleSearch(getContext());
        fab.show();
    }

    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Reports Analytics.openFullInfoPlace for the current venue and source, and does nothing
     * before any venue has been started.
     */
    public void setAnalyticsCloseFullInfoPlace() {
        if (place != null && fromWhere != null) {
            Analytics.openFullInfoPlace(place, fromWhere);
        }
    }

    /**
     * Two fixed pages. FragmentPagerAdapter calls getItem only when no fragment exists yet for a
     * position, while instantiateItem also runs for restored fragments, so the child references
     * are captured there instead.
     */
    class TabsPagerAdapter extends FragmentPagerAdapter {

        final int pageCount = 2;

        public TabsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            switch (position) {
                case 0: return PlaceVienoTypesFragment.newInstance();
                case 1: return PlaceInfoFragment.newInstance();
            }
            // Reached only for positions other than 0 and 1, which getCount never produces.
            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            switch (position) {
                case 0: vienoTypesFragment = (PlaceVienoTypesFragment) fragment; break;
                case 1: placeInfoFragment = (PlaceInfoFragment) fragment;break;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Every position other than 0 gets the information title.
            return position == 0 ? getString(R.string.place_info_tab_vienos) : getString(R.string.place_info_tab_informations);
        }

        @Override
        public int getCount() {
            return pageCount;
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Tab analytics are skipped until a venue has been started.
        if (place != null) {
            if (position == 0) {
                Analytics.showVenuesDrinks(place);
            } else {
                Analytics.showVenuesInformation(place);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageScrollStateChanged(int state) {}

    /**
     * One page per photo URL, plus a single blank page when the list is empty.
     */
    class SlideshowPagerAdapter extends PagerAdapter {

        //VARIABLES
        String[] photoUrls;
        Context context;
        LayoutInflater inflater;

        public SlideshowPagerAdapter(Context context, String[] photos) {
            this.context = context;
            this.photoUrls = photos;
            inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // An empty photo array still yields one page, so the pager never shows an empty area.
            return photoUrls.length > 0 ? photoUrls.length : 1;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are the inflated item roots, and the cast assumes that root is a FrameLayout.
            return view == (FrameLayout) object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final View itemView = inflater.inflate(R.layout.view_slideshow_pager_item, container, false);

            if (position < photoUrls.length) {
                Glide
                        .with(context)
                        .load(photoUrls[position])
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .centerCrop()
                        .placeholder(R.drawable.app_color_background)
                        .listener(new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {return hideProgressOnFailure(e, model, target, isFirstResource);}
                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {return hideProgressOnReady(resource, model, target, isFromMemoryCache, isFirstResource);}
                            // The spinner is hidden on both failure and success. Returning false
                            // lets Glide still apply its normal result or failure handling to the
                            // image view.
                            private boolean hideProgressOnFailure(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                itemView.findViewById(R.id.progressBar).setVisibility(View.GONE);
                                return false;
                            }
                            private boolean hideProgressOnReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                itemView.findViewById(R.id.progressBar).setVisibility(View.GONE);
                                return false;
                            }
                        })
                        .into((ImageView) itemView.findViewById(R.id.imageView));
            } else {
                // Handles the blank page shown when there are no photos: only the spinner is
                // hidden and the item stays as inflated.
                itemView.findViewById(R.id.progressBar).setVisibility(View.GONE);
            }

            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((FrameLayout) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed and rebuild it whenever
            // the data set changes.
            return PagerAdapter.POSITION_NONE;
        }
    }

}
