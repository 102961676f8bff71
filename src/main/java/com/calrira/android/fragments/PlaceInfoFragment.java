/*
 * Shows one place's details: a small map with a marker, the description, an address linked to a
 * map search, an auto-linked phone number, up to three announcements for today, and the open days.
 * The place arrives as a PlaceLite, either in the arguments (read in onCreate and loaded in
 * onViewCreated) or later through setPlaceLite, which reloads at once. loadPlaceInfo fetches the
 * full Place, fills the views and then passes the Place to the listener found in onAttach. The map
 * arrives asynchronously in onMapReady, so the camera is placed either there or in loadPlaceInfo,
 * whichever runs once both map and place exist. MapView needs the fragment's lifecycle calls
 * forwarded to it.
 */
package com.calrira.android.fragments;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.calrira.android.R;
import com.calrira.android.activities.CalriraApplication;
import com.calrira.android.server.API;
import com.calrira.android.server.ApiErrorResult;
import com.calrira.android.server.ApiResult;
import com.calrira.android.server.NetCallback;
import com.calrira.android.server.models.Place;
import com.calrira.android.server.models.PlaceInformationResult;
import com.calrira.android.server.models.PlaceLite;
import com.calrira.android.views.VerticalNestedScrollView;
import com.calrira.android.views.calendardays.CalendarDaysHelper;
import com.calrira.android.views.calendardays.CalendarDaysLayout;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.rollbar.android.Rollbar;

import java.util.List;
import java.util.Locale;

public class PlaceInfoFragment extends CalriraFragment implements View.OnClickListener, OnMapReadyCallback {

    /**
     * Copied from the application in onViewCreated and read again on each locate-me tap; it can be
     * null when no location is known yet.
     */
    private Location currentLocation;

    /**
     * Built without arguments, so placeLite stays null and fromArguments false until setPlaceLite
     * supplies a place.
     */
    public static PlaceInfoFragment newInstance() {
        return new PlaceInfoFragment();
    }

    private MapView miniMap;
    private GoogleMap map;

    private TextView descriptionView, addressView, cityView, phoneView;
    private TextView announcement1View, announcement2View, announcement3View;
    private CalendarDaysLayout openDaysLayout;
    private VerticalNestedScrollView scrollContainer;
    private View announcementsContainer;
    private TextView announcementsTitleView;

    /**
     * place holds the full result of the last successful request, and placeLite the light record
     * whose id and coordinates drive loading and the map.
     */
    private Place place;
    private PlaceLite placeLite;
    private PlaceInfoFragmentInterface listener;
    private TextView addressLinkView;
    private TextView phoneLinkView;

    /**
     * Must be called only after onViewCreated, because loadPlaceInfo scrolls scrollContainer
     * without a null check.
     */
    public void setPlaceLite(PlaceLite placeLite) {
        this.placeLite = placeLite;
        loadPlaceInfo();
    }

    /**
     * True when the place came from the arguments. In that case onViewCreated starts the load and
     * onMapReady places the camera, and loadPlaceInfo skips its own camera work.
     */
    private boolean fromArguments = false;

    /**
     * The key "placeLite" must match the one read back in onCreate.
     */
    public static PlaceInfoFragment newInstance(PlaceLite placeLite) {
        PlaceInfoFragment fragment = new PlaceInfoFragment();
        Bundle args = new Bundle();
        args.putParcelable("placeLite", placeLite);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // An empty Bundle is treated like no arguments, so the fragment then waits for
        // setPlaceLite.
        if (args != null && !args.isEmpty()) {
            placeLite = getArguments().getParcelable("placeLite");
            fromArguments = true;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The hosting context is checked first, then the parent fragment. If neither implements
        // the interface, attaching fails at once instead of failing later in onSuccess.
        if (context instanceof PlaceInfoFragmentInterface) {
            listener = (PlaceInfoFragmentInterface) context;
        } else if (getParentFragment() instanceof PlaceInfoFragmentInterface){
            listener = (PlaceInfoFragmentInterface) getParentFragment();
        } else {
            throw new RuntimeException(context.toString() + " must implement PlaceInfoFragmentInterface");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached host is not kept. onSuccess checks isAdded before it reaches the
        // listener.
        listener = null;
    }

    /**
     * Resets the scroll to the top, moves the map only for places given through setPlaceLite, then
     * enqueues the request for the full place by id. Only onSuccess changes the views; an API
     * error leaves them as they were.
     */
    private void loadPlaceInfo() {
        scrollContainer.scrollTo(0,0);
        if (!fromArguments && map != null) {
            LatLng barLatLng = new LatLng(
                    placeLite.getLocation().getLat(),
                    placeLite.getLocation().getLng());
            // Removes the previous place's marker, so switching places leaves a single marker on
            // the map.
            map.clear();
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(barLatLng, 15f), 500, null);
            map.addMarker(new MarkerOptions().title(placeLite.getName()).position(barLatLng)).showInfoWindow();
        }
        API.getApi(true).getPlaceInformation(placeLite.getId()).enqueue(new NetCallback<ApiResult<PlaceInformationResult>>() {
            @Override
            public void onSuccess(ApiResult<PlaceInformationResult> data) {
                // A screen left before the answer came has nothing to show it on.
                if (!isAdded()) {
                    return;
                }
                place = data.getResult().getPlace();

                // The country code chooses the announcements title. "ae" gets its own label; "gr"
                // and every other code get the default. Without a location or a country, the title
                // keeps whatever text it already had.
                if (place.getLocation() != null && place.getLocation().getCountry() != null) {
                    switch (place.getLocation().getCountry()) {
                        case "gr":
                            announcementsTitleView.setText(R.string.bar_info_announcements_label_default);
                            break;
                        case "ae":
                            announcementsTitleView.setText(R.string.bar_info_announcements_label_ae);
                            break;
                        default:
                            announcementsTitleView.setText(R.string.bar_info_announcements_label_default);
                            break;
                    }
                }

                descriptionView.setText(place.getDescription());
                // The number is put into a formatted string resource. Because this view has a
                // phone auto-link mask, the number becomes tappable.
                phoneView.setText(getString(R.string.bar_info_phone, place.getPhone()));

                // Without a location there is no address to show or link.
                if (place.getLocation() != null) {
                    addressView.setText(place.getLocation().getAddress());
                    cityView.setText(place.getLocation().getCity());

                    // Builds a geo URI that searches for the encoded address text, e.g. "Main St 1"
                    // gives "geo:0,0?q=Main%20St%201".
                    String geoUri = String.format(Locale.getDefault(), "geo:0,0?q=%s", Uri.encode(place.getLocation().getAddress()));
                    URLSpan span = new URLSpan(geoUri);
                    SpannableString linkableAddress = SpannableString.valueOf(place.getLocation().getAddress());
                    // The span covers the whole address. For example, a 9-character address gets a
                    // span from 0 to 9.
                    linkableAddress.setSpan(span, 0, place.getLocation().getAddress().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // addressLinkView is the same view as addressView, so this linked text
                    // replaces the plain address set just above.
                    addressLinkView.setText(linkableAddress);
                }

                // The container shows only when the place reports announcements and the list is
                // non-empty. For example, two announcements fill views 1 and 2 and hide view 3.
                // View 1 never has its own visibility changed.
                if (place.hasAnnouncementsForToDay()) {
                    announcementsContainer.setVisibility(View.VISIBLE);
                    List<String> announcements = place.getValidAnnouncementsForToday();
                    if (announcements.size() > 0) {
                        announcement1View.setText(getString(R.string.place_info_announcement, announcements.get(0)));
                    } else {
                        announcementsContainer.setVisibility(View.GONE);
                    }
                    if (announcements.size() > 1) {
                        announcement2View.setText(getString(R.string.place_info_announcement, announcements.get(1)));
                        announcement2View.setVisibility(View.VISIBLE);
                    } else {
                        announcement2View.setVisibility(View.GONE);
                    }
                    if (announcements.size() > 2) {
                        announcement3View.setText(getString(R.string.place_info_announcement, announcements.get(2)));
                        announcement3View.setVisibility(View.VISIBLE);
                    } else {
                        announcement3View.setVisibility(View.GONE);
                    }
                } else {
                    announcementsContainer.setVisibility(View.GONE);
                }

                // The timetable is wrapped in a CalendarDaysHelper, which is what the open-days
                // layout takes.
                openDaysLayout.setDays(new CalendarDaysHelper(place.getTimetable()));

                // Runs only after every view is filled. The isAdded check above means the listener
                // is still set here.
                listener.onPlaceInformationReady(place);
            }

            @Override
            public void onApiError(ApiErrorResult errorResult) {

            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.f_bar_info, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        scrollContainer = (VerticalNestedScrollView) view.findViewById(R.id.barInfo_scrollContainer);

        // The application object is cast to CalriraApplication to read its last known location.
        currentLocation = ((CalriraApplication) getCalriraActivity().getApplication()).currentLocation;

        announcementsTitleView = (TextView) view.findViewById(R.id.barInfo_barAnnouncementsTitle);

        openDaysLayout = (CalendarDaysLayout) view.findViewById(R.id.barInfo_calendarOpenDays);
        descriptionView = (TextView) view.findViewById(R.id.placeInfo_description);

        addressView = (TextView) view.findViewById(R.id.placeInfo_contactAddress);
        cityView = (TextView) view.findViewById(R.id.placeInfo_contactCity);
        phoneView = (TextView) view.findViewById(R.id.placeInfo_contactPhone);
        announcement1View = (TextView) view.findViewById(R.id.barInfo_barAnnouncement1);
        announcement2View = (TextView) view.findViewById(R.id.barInfo_barAnnouncement2);
        announcement3View = (TextView) view.findViewById(R.id.barInfo_barAnnouncement3);
        announcementsContainer = view.findViewById(R.id.barInfo_barAnnouncements);
        // Same id as addressView. LinkMovementMethod is what makes taps on the URLSpan set in
        // onSuccess open the geo URI.
        addressLinkView = (TextView) view.findViewById(R.id.placeInfo_contactAddress);
        addressLinkView.setMovementMethod(LinkMovementMethod.getInstance());
        // Same id as phoneView. The number is linked whenever its text is set.
        phoneLinkView = (TextView) view.findViewById(R.id.placeInfo_contactPhone);
        phoneLinkView.setAutoLinkMask(Linkify.PHONE_NUMBERS);

        View locateMe = view.findViewById(R.id.barInfo_locateMeMapAction);
        locateMe.setOnClickListener(this);

        // Initialize map
        miniMap = (MapView) view.findViewById(R.id.barInfo_miniMap);
        try {
            // Any Throwable during map setup is reported to Rollbar and shown as a toast.
            // onMapReady then never runs, so map stays null and the map-dependent code skips its
            // work.
            miniMap.onCreate(savedInstanceState);
            miniMap.getMapAsync(this);
        } catch(Throwable e) {
            Rollbar.reportException(e);
            Toast.makeText(getActivity(), getString(R.string.something_went_wrong_please_try_again), Toast.LENGTH_LONG).show();
        }

        view.findViewById(R.id.barInfo_locateMeMapAction).setOnClickListener(this);

        // Places from the arguments are loaded here because loadPlaceInfo needs the views found
        // above.
        if (fromArguments) {
            loadPlaceInfo();
        }
    }

    /**
     * Listener for map initialization
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;

        UiSettings settings = googleMap.getUiSettings();
        // The built-in location button is turned off because the locate-me view does the same job
        // through onClick.
        settings.setMyLocationButtonEnabled(false);
        settings.setMapToolbarEnabled(true);

        // Enable 'myLocation'
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            map.setMyLocationEnabled(true);
        }

        // The map arrives asynchronously, so a place already given, from the arguments or from
        // setPlaceLite, is centred here at zoom 15 with a 500 ms animation.
        if (placeLite != null) {
            LatLng barLatLng = new LatLng(placeLite.getLocation().getLat(), placeLite.getLocation().getLng());
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(barLatLng, 15f), 500, null);
            map.addMarker(new MarkerOptions().title(placeLite.getName()).position(barLatLng)).showInfoWindow();
        }
    }

    /**
     * Listener for map button click
     * @param v the view for the button
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.barInfo_locateMeMapAction) {
            // currentLocation is read again on each tap, so this centres on the latest known
            // location, at zoom 14.
            currentLocation = ((CalriraApplication) getCalriraActivity().getApplication()).currentLocation;
            // Nothing happens if no location is known yet or the map has not arrived.
            if (currentLocation != null && map != null) {
                LatLng location = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(location, 14), 500, null);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // MapView must receive the fragment's resume, pause, destroy and low-memory calls so it
        // can manage its own state.
        miniMap.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        miniMap.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The my-location layer is switched off only when a map exists and both permissions are
        // still granted, matching the check that turned it on.
        if (map != null && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            map.setMyLocationEnabled(false);
        }
        miniMap.onDestroy();
    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();
        miniMap.onLowMemory();
    }

    /**
     * Implemented by the hosting activity or parent fragment. It receives the full Place after
     * each successful load, once the views show it.
     */
    public interface PlaceInfoFragmentInterface {
        void onPlaceInformationReady(Place place);
    }

}
