/*
 * Shows one venue: a photo slideshow, a two-tab pager of vieno types and venue information, the
 * distance, filter icons, and actions to reserve a vieno type or share the venue. The place
 * arrives in one of three ways: parcelled in the intent extras, fetched by an id from the extras,
 * or fetched by the last path segment of a deep-link URI. Each of these ends in bindPlace, which
 * builds the pagers and the views. Reservation taps pass through onReserveButtonClicked, which
 * either shows a prompt or calls reserveVienoType, with reservationPending guarding against
 * overlapping requests. The share object is built only when the info fragment calls
 * onPlaceInformationReady, which also reveals the share button that bindPlace hides.
 */
package com.calrira.android.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.calrira.android.core.Analytics;
import com.calrira.android.core.CalriraPrompt;
import com.calrira.android.core.Navigation;
import com.calrira.android.core.SavedData;
import com.calrira.android.core.Utils;
import com.calrira.android.eventbus.ApiLoadingEnd;
import com.calrira.android.eventbus.ApiLoadingStart;
import com.calrira.android.eventbus.RegisterActionOnVenueEvent;
import com.calrira.android.fragments.PlaceInfoFragment;
import com.calrira.android.fragments.PlaceVienoTypesFragment;
import com.calrira.android.fragments.WaitingFragmentDialog;
import com.calrira.android.interfaces.IPrompt;
import com.calrira.android.models.User;
import com.calrira.android.server.API;
import com.calrira.android.server.ApiErrorResult;
import com.calrira.android.server.ApiResult;
import com.calrira.android.server.NetCallback;
import com.calrira.android.server.models.Place;
import com.calrira.android.server.models.PlaceLite;
import com.calrira.android.server.models.PlaceResult;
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
 * Serves as the page listener of the info pager for tab analytics, the click listener of the share
 * button, and the callback target of both tab fragments.
 */
public class PlaceInfoActivity extends CalriraActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, PlaceInfoFragment.PlaceInfoFragmentInterface, PlaceVienoTypesFragment.VienoTypeInterface {

  /**
   * Extras key for a parcelled PlaceLite; when present, no network fetch is made.
   */
  public static final String ARG_PLACE = "placeInformation";
  public static final String ARG_VENUE_PHOTO = "ARG_VENUE_PHOTO";
  /**
   * Extras key for a venue id, used when no parcelled place is given; the place is then fetched
   * from the API.
   */
  public static final String ARG_PLACE_ID = "ARG_PLACE_ID";
  /**
   * Read with getFloat, which gives 0 when the key is absent, and added to the place distance in
   * bindPlace unless a current location is known.
   */
  public static final String ARG_DIFFERENCE_FROM_CURRENT_LOCATION_IN_METERS = "ARG_DIFFERENCE_FROM_CURRENT_LOCATION_IN_METERS";
  public static final String ARG_LIST_POSITION = "ARG_LIST_POSITION";
  public static final String ARG_FROM_WHERE = "ARG_FROM_WHERE";
  private BranchUniversalObject branchObject;
  /**
   * Set true by a successful reservation and reset in onResume; while true, onPause skips the
   * openFullInfoPlace analytics call.
   */
  private Boolean reserved = false;
  private Toast toast = null;
  /**
   * True once distanceKm reaches 200; passed to the vieno types fragment and used to block
   * reservations with a prompt.
   */
  private Boolean tooFar = false;
  /**
   * Width and height in pixels of each filter icon, converted from 25 dp.
   */
  private int iconSize = Utils.dp2px(25);
  private float distanceOffset = 0;
  private String fromWhere = "";
  /**
   * Stays -1 unless the place came parcelled; passed to loadVienoAmount once place information is
   * ready.
   */
  private int listPosition = -1;
  private String placeId = null;
  private int frinksCount = 0;
  /**
   * Set before a reservation request starts and cleared in each of its callbacks, so repeated taps
   * during a request are ignored.
   */
  private boolean reservationPending = false;
  /**
   * Stays -1 until bindPlace sums the place distance and the offset; it is read again by the
   * completion-delay rule and by reservation analytics.
   */
  private float distanceKm = -1;

  /**
   * Gives one page per photo URL, loading each page through the activity's Glide request manager.
   */
  class PhotoPagerAdapter extends PagerAdapter {

    Context context;
    String[] photoUrls;
    LayoutInflater inflater;

    public PhotoPagerAdapter(Context context, String[] photoUrls) {
      this.context = context;
      this.photoUrls = photoUrls;
      inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
      // Three URLs give three pages, while an empty array still gives one page, so the pager is
      // never empty; that page shows no image.
      return photoUrls.length > 0 ? photoUrls.length : 1;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
      // The cast, like the one in destroyItem, needs the inflated item root to be a FrameLayout.
      return view == ((FrameLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      final View itemView = inflater.inflate(R.layout.view_slideshow_pager_item, container, false);
      // A position past the array happens only on the single blank page of an empty URL list.
      if (position < photoUrls.length) {
        // The listener hides the spinner whether the load succeeds or fails; returning false
        // leaves Glide to set the image or the placeholder as usual.
        requestManager.load(photoUrls[position])
            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
            .centerCrop()
            .placeholder(R.drawable.app_color_background)
            .listener(new RequestListener() {
              @Override
              public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
                itemView.findViewById(R.id.progressBar).setVisibility(View.GONE);
                return false;
              }

              @Override
              public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
                itemView.findViewById(R.id.progressBar).setVisibility(View.GONE);
                return false;
              }
            })
            .into((ImageView) itemView.findViewById(R.id.imageView));
      } else {
        itemView.findViewById(R.id.progressBar).setVisibility(View.GONE);
      }
      // The inflated view is added to the container and returned as the page key that
      // isViewFromObject compares against.
      container.addView(itemView);
      return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      container.removeView(((FrameLayout) object));
    }


  }

  /**
   * Holds two fixed tabs: vieno types at position 0 and venue information at position 1.
   */
  class TabPagerAdapter extends FragmentPagerAdapter {

    final int pageCount = 2;

    public TabPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public Fragment getItem(int position) {

      // getItem runs only when the FragmentManager holds no fragment for the position, and it
      // passes the values of place and tooFar at that moment.
      switch (position) {
        case 0:
          return PlaceVienoTypesFragment.newInstance(
              place, tooFar);
        case 1:
          return PlaceInfoFragment.newInstance(place);
      }

      // Not reached, because getCount reports only positions 0 and 1.
      return null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

      // super.instantiateItem returns either a new fragment or one the FragmentManager
      // re-attached, so the references are captured here rather than in getItem, which keeps them
      // pointing at the fragment actually shown.
      Fragment fragment = (Fragment) super.instantiateItem(container, position);
      switch (position) {
        case 0:
          vienoTypesFragment = (PlaceVienoTypesFragment) fragment;
          break;
        case 1:
          placeInfoFragment = (PlaceInfoFragment) fragment;
          break;
      }
      return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
      if (position == 0) {
        return getString(R.string.place_info_tab_vienos);
      } else {
        return getString(R.string.place_info_tab_informations);
      }
    }

    @Override
    public int getCount() {
      return pageCount;
    }
  }

  private ViewPager photoPager;
  private PhotoPagerAdapter photoAdapter;
  private RequestManager requestManager;

  private Dots photoDots;

  private ViewPager infoPager;

  private FloatingActionButton shareButton;
  private PlaceLite place;
  private PlaceVienoTypesFragment vienoTypesFragment;
  private PlaceInfoFragment placeInfoFragment;
  private String venuePhotoUrl;
  private LinearLayout filterTagsLayout;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    checkStateLastUpdate = true;
    requestManager = Glide.with(this);


    photoPager = (ViewPager) findViewById(R.id.pager);
    photoDots = (Dots) findViewById(R.id.placeInfo_photosPagerDots);
    filterTagsLayout = (LinearLayout) findViewById(R.id.placeInfo_filterTags);

    Bundle bundle;
    Intent intent = getIntent();
    String action = intent.getAction();
    Uri data = intent.getData();

    // A deep link is an intent with both an action and data; a URI ending in "/venues/abc" gives
    // placeId "abc".
    if (action != null && data != null) {
      fromWhere = "deep_link";
      placeId = data.getLastPathSegment();

      // On success the fetched place is stored and bound; on an API or general error the screen is
      // closed through onBackPressed.
      API.getApi(true)
          .getPlace(placeId)
          .enqueue(new NetCallback<ApiResult<PlaceResult>>() {
            @Override
            public void onSuccess(ApiResult<PlaceResult> result) {
              handlePlaceResult(result);
            }

            public void handlePlaceResult(ApiResult<PlaceResult> result) {
              place = result.getResult().getPlace();
              bindPlace();
            }

            @Override
            public void onApiError(ApiErrorResult result) {
              onBackPressed();
            }

            @Override
            public void onGeneralError() {
              super.onGeneralError();
              onBackPressed();
            }
          });
    } else {
      // When the intent is not a deep link, the extras must hold ARG_PLACE or ARG_PLACE_ID; with
      // neither, place stays null and nothing is bound.
      bundle = intent.getExtras();

      distanceOffset = bundle.getFloat(ARG_DIFFERENCE_FROM_CURRENT_LOCATION_IN_METERS);
      if (bundle.containsKey(ARG_PLACE)) {
        place = bundle.getParcelable(ARG_PLACE);
        listPosition = bundle.getInt(ARG_LIST_POSITION);
        placeId = place.getId();
        frinksCount = place.getFrinksCount();
        fromWhere = bundle.getString(ARG_FROM_WHERE);
        // The parcelled photos show at once, and bindPlace reloads them capped at four.
        if (place.getPhotos() != null) {
          loadPhotos(place.getPhotos().toArray(new String[place.getPhotos().size()]));
        }

        bindPlace();
      } else if (bundle.containsKey(ARG_PLACE_ID)) {
        fromWhere = bundle.getString(ARG_FROM_WHERE);
        // The single venue photo fills the slideshow while the full place is fetched.
        venuePhotoUrl = bundle.getString(ARG_VENUE_PHOTO);
        if (venuePhotoUrl != null) {
          loadPhotos(new String[]{venuePhotoUrl});
        }
        placeId = bundle.getString(ARG_PLACE_ID);

        API.getApi(true)
            .getPlace(placeId)
            .enqueue(new NetCallback<ApiResult<PlaceResult>>() {
              @Override
              public void onSuccess(ApiResult<PlaceResult> result) {
                handlePlaceResult(result);
              }

              public void handlePlaceResult(ApiResult<PlaceResult> result) {
                place = result.getResult().getPlace();
                bindPlace();
              }

              @Override
              public void onApiError(ApiErrorResult result) {
                onBackPressed();
              }

              @Override
              public void onGeneralError() {
                super.onGeneralError();
                onBackPressed();
              }
            });
      }

    }

    loadingDialog.setVisibility(View.VISIBLE);
  }

  /**
   * Each call installs a new adapter, so earlier pages are dropped, and resets the dots to the URL
   * count with the first one selected; an empty list gives zero dots over the one blank page.
   */
  private void loadPhotos(String[] photoUrls) {
    photoAdapter = new PhotoPagerAdapter(this, photoUrls);
    photoPager.setAdapter(photoAdapter);
    photoDots.initialize(photoUrls.length).setSelected(0);
  }

  /**
   * Needs place and its location to be non-null; it runs once on whichever load path completes.
   */
  private void bindPlace() {
    //prepare pagers
    infoPager = (ViewPager) findViewById(R.id.barInfo_viewPager);
    infoPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager()));
    // With this activity as listener, switching tabs reports analytics in onPageSelected.
    infoPager.addOnPageChangeListener(this);
    TabLayout tabLayout = (TabLayout) findViewById(R.id.barInfo_tabs);
    tabLayout.setupWithViewPager(infoPager);

    TextView title = (TextView) findViewById(R.id.placeInfo_title);
    title.setText(place.getName());
    title.setSelected(true);

    // At most the first four photos are shown. Six photos give subList(0, 4), and two give
    // subList(0, 2). A place without a photo list keeps what the pager shows, as in onCreate.
    if (place.getPhotos() != null) {
      List<String> photoUrls = place.getPhotos().subList(0, (place.getPhotos().size() > 4 ? 4 : place.getPhotos().size()));
      loadPhotos(photoUrls.toArray(new String[photoUrls.size()]));
    }
    // Keeps the selected dot in step with the visible photo page.
    photoPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      @Override
      public void onPageSelected(int position) {
        photoDots.setSelected(position);
      }

      @Override
      public void onPageScrollStateChanged(int state) {

      }
    });

    shareButton = (FloatingActionButton) findViewById(R.id.floatingActionButton);
    // Stays hidden until onPlaceInformationReady builds the share object; until then, shareVenue
    // does nothing.
    shareButton.hide();
    shareButton.setOnClickListener(this);

    // This Location has an empty provider name and only carries the venue coordinates for
    // distanceTo.
    Location placeLocation = new Location("");
    placeLocation.setLongitude(place.getLocation().getLng());
    placeLocation.setLatitude(place.getLocation().getLat());

    if (getCalriraApplication().currentLocation != null) {
      // distanceTo returns meters, so 1500 m is stored as 1.5.
      place.setDistance(this.getCalriraApplication().currentLocation.distanceTo(placeLocation) / 1000);
      // Measured from the user, so the offset between the user and the searched point is not added.
      distanceOffset = 0;
    }

    // For example, a place at 1.2 with a zero offset gives 1.2, which is not too far; any sum of
    // 200 or more sets tooFar.
    distanceKm = (place.getDistance() + distanceOffset);
    tooFar = distanceKm >= 200;
    String sDistance = "";

    TextView tvDistance = (TextView) findViewById(R.id.placeInfo_distance);
    if (distanceKm != -1) {
      sDistance = String.valueOf(distanceKm);
      // The text is cut to four characters, not rounded: 12.3456 shows as "12.3 km" and 3.14159
      // shows as "3.14 km".
      sDistance = sDistance.length() > 4 ? sDistance.substring(0, 4) : sDistance;
      sDistance += " km";
      tvDistance.setText(sDistance);
      tvDistance.setVisibility(View.VISIBLE);
    } else {
      tvDistance.setVisibility(View.GONE);
    }

    // Old icons are cleared first so that a rebind does not duplicate them.
    filterTagsLayout.removeAllViews();
    if (place.getFilters() != null) {
      for (int i = 0; i < place.getFilters().size(); i++) {
        final ImageView filterIcon = new ImageView(this);
        filterIcon.setLayoutParams(new ViewGroup.LayoutParams(iconSize, iconSize));
        filterIcon.setPadding(10, 0, 10, 0);
        // An icon joins the layout only when its image loads, so failed icons never appear and the
        // icons follow load-completion order rather than filter order.
        requestManager
            .load(buildFilterIconUrl(place.getFilters().get(i), place.getLocation().getCountry()))
            .listener(new RequestListener() {
              @Override
              public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
                return handleFilterIconFailed(e, (String) model, target, isFirstResource);
              }

              @Override
              public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
                return addFilterIcon((GlideDrawable) resource, (String) model, target, isFromMemoryCache, isFirstResource);
              }

              public boolean addFilterIcon(GlideDrawable glideDrawable, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                filterTagsLayout.addView(filterIcon);
                return false;
              }

              public boolean handleFilterIconFailed(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                return false;
              }
            })
            .into(filterIcon);
      }
    }
  }

  private String buildFilterIconUrl(String filterName, String countryCode) {
    // For example, filter "wifi" with country "ES" gives the storage base followed by
    // "biz/venue_filters/wifiES_icon".
    return getString(R.string.storage_base_url) + "biz/venue_filters/" + filterName + countryCode + "_icon";
  }


  @Override
  public void onResume() {
    super.onResume();
    Analytics.timeOpenFullInfoPlace();
    // A reservation made on an earlier visit must not suppress the analytics for this visit.
    reserved = false;
    Date now = new Date();

    // The integer division turns milliseconds into whole minutes; for example, 200 minutes since
    // the last saved state update reaches the 180 limit and sends the user to the landing screen.
    if (((now.getTime() - SavedData.getLastStateUpdate()) / 60000) >= 180) {
      Navigation.gotToLandingRegisterLoginActivityForceOnline(this);
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    // The view is reported when leaving, except after a successful reservation; fromWhere can be
    // null when the extras lack ARG_FROM_WHERE.
    if (place != null && fromWhere != null && !reserved)
      Analytics.openFullInfoPlace(place, fromWhere);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        onBackPressed();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    // Sets the exit animation to slide down with no enter animation; it is reached both from the
    // toolbar home button and from failed place fetches.
    overridePendingTransition(0, R.anim.slide_out_down);
  }

  @Override
  int getLayoutResId() {
    return R.layout.a_place_info_activity;
  }

  @Override
  public void onClick(View v) {
    // The share button is the only view registered with this listener.
    if (v.getId() == R.id.floatingActionButton) {
      shareVenue();
    }
  }

  @Override
  public void onReserveButtonClicked(final VienoType vienoType) {

    if (SavedData.getUser().getCompleted()) {
      openThankYou();
    } else if (place.getRevisitIn() > 0) {
      showRevisitPrompt();
    } else if (tooFar) {
      showTooFarPrompt();
    } else if (SavedData.getUser().getUnusedReservation() != null) {

      if (!place.getId().equals(SavedData.getUser().getUnusedReservation().getVenue().get_id())) {
        if (place.getFrinksCount() > 0) {
          showAlreadyReservedPrompt(vienoType);
        } else {
          showNoMoreVienosPrompt();
        }
      } else if (vienoType.get_id().equals(SavedData.getUser().getUnusedReservation().getVieno_type().get_id())) {
        Navigation.goToCalriraTicket(this);
      } else {
        showAlreadyReservedPrompt(vienoType);
      }

    } else if (SavedData.getUser().getUnusedReservation() == null) {
      if (place.getFrinksCount() > 0) {
        // Duplicate taps are dropped while a request is in flight.
        if (!reservationPending) {
          reservationPending = true;
          reserveVienoType(vienoType);
        }
      } else {
        showNoMoreVienosPrompt();
      }
    }
  }

  private void showTooFarPrompt() {
    CalriraPrompt.showPrompt(getString(R.string.place_too_far_away), getString(R.string.ok), this, null).show();
  }

  private void showNoMoreVienosPrompt() {
    CalriraPrompt.showPrompt(getString(R.string.place_info_no_more_vienos, place.getName()), getString(R.string.ok), this, null).show();
  }

  private void showRevisitPrompt() {
    CalriraPrompt.showPrompt(getString(R.string.place_info_revisitin_x_days, place.getRevisitIn()), getString(R.string.ok), this, null).show();
  }

  /**
   * Confirming logs an unreserve of the current unused reservation, with its distance in km or
   * "-1" when any needed piece is missing, and then reserves the new type; a success replaces the
   * saved unused reservation.
   */
  private void showAlreadyReservedPrompt(final VienoType vienoType) {
    CalriraPrompt.showPrompt(getString(R.string.place_info_user_already_reserved_title),
        getString(R.string.place_info_user_already_reserved_body, vienoType.getDrink_sentence(getCalriraApplication()), place.getName()),
        getString(R.string.yes),
        getString(R.string.no),
        this, new IPrompt() {
          @Override
          public void onPositiveClicked() {
            if (!reservationPending) {
              reservationPending = true;
              User user = SavedData.getUser();
              String distance = "-1";
              if(getCalriraApplication().currentLocation != null && user != null && user.getUnusedReservation() != null && user.getUnusedReservation().getVenue() != null && user.getUnusedReservation().getVenue().getGpsLocation() != null){
                distance = String.valueOf(getCalriraApplication().currentLocation.distanceTo(user.getUnusedReservation().getVenue().getGpsLocation()) / 1000f);
              }
              Analytics.unreserve(user.getUnusedReservation().getVenue(),user.getUnusedReservation().getVieno_type(), distance, user.getUnusedReservation().get_id());
              reserveVienoType(vienoType);
            }
          }

          @Override
          public void onNegativeClicked() {

          }
        }).show();
  }

  private void openThankYou() {
    Navigation.gotToThankYouActivityFromMap(this, SavedData.getUser().getCompleteReservation());
  }

  /**
   * The dialog is local to this call; the request sends the place id, the type id and the price,
   * and every callback dismisses the dialog and clears reservationPending.
   */
  private void reserveVienoType(final VienoType vienoType) {
    final Dialog loadingDialog = WaitingFragmentDialog.createDialog(this);
    loadingDialog.show();
    API.getApi(false).setReservation(new ReservationRequest(place.getId(), vienoType.get_id(), vienoType.getPrice())).enqueue(new NetCallback<ApiResult<ReservationResult>>() {
      @Override
      public void onSuccess(ApiResult<ReservationResult> result) {
        handleReservationResult(result);
      }

      public void handleReservationResult(ApiResult<ReservationResult> result) {
        loadingDialog.dismiss();
        // Suppresses the onPause view analytics, because reserve analytics are sent below.
        reserved = true;
        Reservation reservation = result.getResult().getReservation();
        // Stores the reservation on the saved user, persists it, and records the venue as the last
        // interacted one.
        SavedData.getUser().setUnusedReservation(reservation);
        SavedData.updateUser();
        SavedData.setLastInteractedVenue(reservation.getVenue());

        // The earliest completion time is two minutes away when the distance is 0.5 km or more,
        // and now otherwise; for example, 0.8 gives now plus two minutes, 0.3 gives now, and an
        // unbound -1 also gives now.
        if (distanceKm >= 0.5) {
          Calendar cal = Calendar.getInstance();
          cal.add(Calendar.MINUTE, 2);
          SavedData.setMinimumDateBeforeCompletion(cal.getTime().getTime());
        } else {
          SavedData.setMinimumDateBeforeCompletion(new Date().getTime());
        }
        EventBus.getDefault().post(new RegisterActionOnVenueEvent());
        reservationPending = false;
        Analytics.reserve(place, vienoType, distanceKm, reservation.get_id(), fromWhere);

        // After finishing, the three coupon images are requested at a third of the screen width,
        // which places them in Glide's cache.
        finish();

        int size = Utils.getScreenWidth() / 3;

        Glide.with(PlaceInfoActivity.this)
            .load(reservation.getVieno_type().getTheme().getCoupon_bg_image())
            .downloadOnly(size, size);

        Glide.with(PlaceInfoActivity.this)
            .load(reservation.getVieno_type().getTheme().getCoupon_logo_image_1())
            .downloadOnly(size, size);

        Glide.with(PlaceInfoActivity.this)
            .load(reservation.getVieno_type().getTheme().getCoupon_logo_image_2())
            .downloadOnly(size, size);
      }

      @Override
      public void onGeneralError() {
        super.onGeneralError();
        loadingDialog.dismiss();
        reservationPending = false;
      }

      // Any previous toast is cancelled so that the new error replaces it instead of queueing; the
      // message is also logged to Crashlytics.
      @Override
      public void onApiError(ApiErrorResult result) {
        loadingDialog.dismiss();
        if (result != null && result.getError() != null) {
          if (toast != null) {
            toast.cancel();
          }
          toast = Toast.makeText(PlaceInfoActivity.this, result.getError(), Toast.LENGTH_LONG);
          Crashlytics.getInstance().core.log(Log.ERROR, "TOAST", result.getError());
          toast.show();
        }

        reservationPending = false;
      }
    });
  }


  /**
   * Does nothing until onPlaceInformationReady sets branchObject; it posts ApiLoadingStart before
   * opening the sheet and ApiLoadingEnd when the sheet launches, is dismissed or returns a link.
   */
  private void shareVenue() {
    if (branchObject != null) {
      EventBus.getDefault().post(new ApiLoadingStart());
      LinkProperties shareLinkProperties = new LinkProperties()
          .setChannel("in_app")
          .setFeature("venue");

      String subject = getString(R.string.share_bar_card_subject);
      String bodyText = getString(R.string.share_bar_card_body);

      ShareSheetStyle shareSheetStyle = new ShareSheetStyle(this, subject, bodyText)
          .setMoreOptionStyle(getResources().getDrawable(android.R.drawable.ic_menu_search), "Show more")
          .addPreferredSharingOption(SharingHelper.SHARE_WITH.FACEBOOK)
          .addPreferredSharingOption(SharingHelper.SHARE_WITH.WHATS_APP)
          .addPreferredSharingOption(SharingHelper.SHARE_WITH.FACEBOOK_MESSENGER)
          .addPreferredSharingOption(SharingHelper.SHARE_WITH.INSTAGRAM)
          .addPreferredSharingOption(SharingHelper.SHARE_WITH.TWITTER)
          .addPreferredSharingOption(SharingHelper.SHARE_WITH.GMAIL)
          .setAsFullWidthStyle(true)
          .setSharingTitle("Share With");
      branchObject.showShareSheet(this, shareLinkProperties, shareSheetStyle, new Branch.BranchLinkShareListener() {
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
        public void onChannelSelected(String channelName) {

        }
      });
    }
  }

  @Override
  public void onPlaceInformationReady(Place place) {
    this.branchObject = new BranchUniversalObject()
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

    branchObject.listOnGoogleSearch(this);
    shareButton.show();
    vienoTypesFragment.loadVienoAmount(listPosition);
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

  }

  /**
   * Tab 0 reports the drinks view and tab 1 reports the information view.
   */
  @Override
  public void onPageSelected(int position) {
    if (position == 0) {
      Analytics.showVenuesDrinks(place);
    } else {
      Analytics.showVenuesInformation(place);
    }
  }

  @Override
  public void onPageScrollStateChanged(int state) {

  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // infoPager is null when bindPlace never ran, for example after a failed fetch.
    if (infoPager != null) {
      infoPager.removeOnPageChangeListener(this);
    }
  }
}
