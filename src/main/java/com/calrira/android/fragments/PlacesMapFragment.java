/*
 * Shows a list of places both as pins on a Google map and as a horizontal, snapping card list
 * below it, and keeps the two in step by index: marker i and card i are the same place. Place data
 * arrives from the host through updateData or redraw, or from saved state after recreation.
 * Markers can only be drawn once the map exists, so markersPending defers drawing until
 * onMapReady. When the camera comes to rest far enough from the last fetch point, a delayed
 * request asks the host for places around the new center; further cards are requested page by page
 * through the adapter's pagination callback. The user's unused reservation, read at creation and
 * refreshed from EventBus updates, decides which pin is drawn as reserved.
 */
package com.calrira.android.fragments;

import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.calrira.android.R;
import com.calrira.android.activities.PlacesActivity;
import com.calrira.android.adapters.PlacesMapListAdapter;
import com.calrira.android.core.MyLinearLayoutManager;
import com.calrira.android.core.SavedData;
import com.calrira.android.core.Utils;
import com.calrira.android.eventbus.LocationPermissionsGranted;
import com.calrira.android.eventbus.UserUpdated;
import com.calrira.android.interfaces.IPlacesActivity;
import com.calrira.android.models.PlaceMarkerTag;
import com.calrira.android.server.models.PlaceLite;
import com.calrira.android.server.models.Reservation;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.rollbar.android.Rollbar;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PlacesMapFragment extends CalriraFragment implements PlacesMapListAdapter.PlacesListInterface, OnMapReadyCallback {
    /**
     * Static, so clearing it in one instance also drops callbacks posted by any other instance;
     * onCameraIdle clears it before posting, so only the last camera stop within 500 ms leads to a
     * request.
     */
    private static final Handler mainHandler = new Handler();

    /**
     * Null until onMapReady delivers it; the public methods check it before touching the map.
     */
    GoogleMap googleMap;
    ArrayList<PlaceLite> places;
    /**
     * Center of the visible region at the last fetch request; null makes the next camera idle
     * fetch whatever the distance.
     */
    Location lastFetchLocation;

    MapView mapView;
    private RecyclerView recyclerView;
    private PlacesMapListAdapter adapter;
    private MyLinearLayoutManager layoutManager;

    private LocationSource.OnLocationChangedListener locationListener;
    private IPlacesActivity placesActivity;
    private Reservation reservation;

    /**
     * Kept in the same order as places, so a list position indexes the marker for that card;
     * drawMarkers rebuilds it each time.
     */
    List<Marker> markers = new ArrayList<>();
    LatLng myLocation = null;
    /**
     * Pin currently drawn with the selected icon; reset to null on every redraw, because the map
     * is cleared.
     */
    private Marker selectedMarker = null;
    private float diffFromLocation = 0;
    /**
     * Bottom map padding while cards are showing; it starts at 200dp and is replaced by the list's
     * measured height once the list is laid out.
     */
    private int listHeight = Utils.dp2px(200);
    /**
     * Camera-idle fetches are skipped until a location is known, either from the host's initial
     * location or from setMyCurrentLocation.
     */
    private boolean hasLocation = false;
    /**
     * Set when drawMarkers runs before the map exists, so that onMapReady draws the places then.
     */
    private boolean markersPending = false;
    /**
     * True while a delayed fetch is posted; a user gesture that starts a camera move cancels it.
     */
    private boolean fetchPending = false;

    /**
     * Fields are set directly rather than through arguments. After recreation placesActivity is the
     * host, set in onCreate, and places come back from the saved state instead.
     */
    public static PlacesMapFragment newInstance(IPlacesActivity placesActivity, ArrayList<PlaceLite> places, float diffFromLocation) {
        PlacesMapFragment fragment = new PlacesMapFragment();
        fragment.placesActivity = placesActivity;
        fragment.places = places;
        fragment.diffFromLocation = diffFromLocation;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated from saved state without newInstance, the fragment pages through its host, the
        // places screen.
        if (placesActivity == null) {
            placesActivity = (IPlacesActivity) getActivity();
        }
        // The reservation is read once here and afterwards replaced only by onUserUpdated;
        // SavedData.getUser() must be non-null at this point.
        reservation = SavedData.getUser().getUnusedReservation();
        adapter = new PlacesMapListAdapter(getContext(), Glide.with(this), recyclerView, reservation, getResources());
        adapter.setPlacesListInterface(this);
        layoutManager = new MyLinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        layoutManager.setSmoothScrollbarEnabled(true);
        // Registered here and unregistered in onDestroy, so user and permission events reach the
        // fragment for its whole life, including while its view is gone.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_places_map, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mapView = view.findViewById(R.id.map);
        // A failure creating the map is reported and shown as a toast; the list is still set up,
        // and googleMap stays null, so markers stay pending.
        try {
            mapView.onCreate(savedInstanceState);
            mapView.getMapAsync(this);
        } catch (Throwable e) {
            Rollbar.reportException(e);
            Toast.makeText(getActivity(), getString(R.string.something_went_wrong_please_try_again), Toast.LENGTH_LONG).show();
        }

        recyclerView = view.findViewById(R.id.list);
        // Records the list's real height on each layout pass, so the map padding set in updateData
        // matches the cards.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // A hidden list measures 0, which would undo the 200dp it starts with.
                if (recyclerView.getMeasuredHeight() > 0) {
                    listHeight = recyclerView.getMeasuredHeight();
                }
            }
        });
        // The list starts hidden; updateData shows it only when there is at least one place.
        recyclerView.setVisibility(View.GONE);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        // The snap helper settles a card into place after a fling; once scrolling stops, the
        // marker of the first fully visible card opens its info window and the camera pans to it.
        LinearSnapHelper scrollHelper = new LinearSnapHelper();
        scrollHelper.attachToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // This returns NO_POSITION when no card is fully shown, and
                    // showInfoWindowOfListItemPosition ignores that value.
                    showInfoWindowOfListItemPosition(layoutManager.findFirstCompletelyVisibleItemPosition());
                }
            }
        });

        // Update here only when restoring from a saved state
        if (savedInstanceState != null) {
            // These keys match onSaveInstanceState; restored places are redrawn only when the list
            // is non-empty, otherwise the list stays hidden.
            places = savedInstanceState.getParcelableArrayList("PLACES");
            diffFromLocation = savedInstanceState.getFloat("DIFF_FROM_LOCATION");
            adapter.setUnusedReservation(reservation);
            if (places != null && places.size() > 0) {
                updateData(places, diffFromLocation, false);
            }
        }

        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Clears the map and rebuilds every marker from places. Each marker is tagged with its list
     * index and a type: reserved when the place id equals the reservation's venue id, else
     * available when its frinks count is above zero, else unavailable. For example, with three
     * places where the second is reserved, the tags are (0, AVAILABLE or UNAVAILABLE), (1,
     * RESERVED), (2, ...). Without a map it only sets markersPending.
     */
    private void drawMarkers(ArrayList<PlaceLite> places, boolean clear) {
        if (googleMap != null) {
            markersPending = false;
            selectedMarker = null;
            googleMap.clear();
            // The old Marker objects are gone from the cleared map, so they are dropped and
            // indexes start again at 0.
            markers.clear();
            PlaceLite placeLite;
            Marker marker;
            LatLng latlng;
            for (int i = 0; i < places.size(); i++) {
                placeLite = places.get(i);
                latlng = new LatLng(placeLite.getLocation().getLat(), placeLite.getLocation().getLng());
                marker = googleMap.addMarker(new MarkerOptions()
                        .title(placeLite.getName())
                        .position(latlng));
                // Only the first place gets its info window opened at once.
                if (i == 0) {
                    marker.showInfoWindow();
                }
                if (reservation != null && placeLite.getId().equals(reservation.getVenue().get_id())) {
                    marker.setTag(new PlaceMarkerTag(i, PlaceMarkerTag.MARKER_TYPE.RESERVED, placeLite));
                } else {
                    if (placeLite.getFrinksCount() > 0) {
                        marker.setTag(new PlaceMarkerTag(i, PlaceMarkerTag.MARKER_TYPE.AVAILABLE, placeLite));
                    } else {
                        marker.setTag(new PlaceMarkerTag(i, PlaceMarkerTag.MARKER_TYPE.UNAVAILABLE, placeLite));
                    }
                }
                applyMarkerIcon(marker);
                markers.add(marker);
            }
        } else {
            markersPending = true;
        }
    }

    /**
     * Replaces the places and rebuilds the markers with the current reservation, then refreshes
     * the cards; it does nothing before onCreate has made the adapter. Unlike updateData, it does
     * not pass the list to the adapter or change the list's visibility or the map padding.
     */
    public void redraw(ArrayList<PlaceLite> places) {
        if (adapter != null) {
            this.places = places;
            adapter.setUnusedReservation(reservation);
            drawMarkers(this.places, false);
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserUpdated(UserUpdated event) {
        // Redraws when the user now has no unused reservation, when one appears where none was
        // kept, or when its id differs from the kept one. For example, with reservation A kept, an
        // event carrying A again leaves the pins alone, while an event carrying B replaces A and
        // redraws.
        if (event.getUser().getUnusedReservation() == null ||
                (reservation == null && event.getUser().getUnusedReservation() != null) ||
                (reservation != null && !event.getUser().getUnusedReservation().get_id().equals(reservation.get_id()))) {
            reservation = event.getUser().getUnusedReservation();
            redraw(places);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationPermissionsGranted(LocationPermissionsGranted event) {
        // The map's my-location layer is enabled only when both fine and coarse permissions are
        // granted; if the map does not exist yet, onMapReady makes the same check.
        if (googleMap != null &&
                ActivityCompat.checkSelfPermission(getContext(),
                        android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getContext(),
                        android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            googleMap.setMyLocationEnabled(true);
        }
    }

    /**
     * Main entry for new results: it passes them to the adapter, rebuilds the markers, and shows
     * the cards, padding the map's bottom by listHeight only when there is at least one place. For
     * example, with listHeight 600 px and five places the padding is 600, and with zero places the
     * list hides and the padding is 0. It uses recyclerView directly, so it must be called after
     * onViewCreated.
     */
    public void updateData(ArrayList<PlaceLite> places, float diffFromLocation, boolean isFullList) {
        this.diffFromLocation = diffFromLocation;
        // A null list shows as an empty one: no cards and no markers.
        if (adapter != null) {
            adapter.refreshData(places != null ? places : new ArrayList<PlaceLite>(), diffFromLocation, isFullList);
            adapter.notifyDataSetChanged();
        }
        drawMarkers(places != null ? places : new ArrayList<PlaceLite>(), true);
        this.places = places;
        if (this.places != null) {
            recyclerView.setVisibility(this.places.size() == 0 ? View.GONE : View.VISIBLE);
            if (googleMap != null) {
                googleMap.setPadding(0, 0, 0, this.places.size() != 0 ? listHeight : 0);
            }
        } else {
            recyclerView.setVisibility(View.GONE);
            if (googleMap != null && recyclerView != null) {
                googleMap.setPadding(0, 0, 0, 0);
            }
        }
    }

    /**
     * Pans the camera over 500 ms to the marker at a list position and opens its info window;
     * NO_POSITION, or a position beyond the marker count, is ignored.
     */
    public void showInfoWindowOfListItemPosition(int position) {
        if (position != RecyclerView.NO_POSITION && markers != null && markers.size() > position) {
            Marker marker = markers.get(position);
            if (googleMap != null && marker != null) {
                googleMap.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()), 500, null);
                marker.showInfoWindow();
            }
        }
    }

    /**
     * Records a new device location and passes it to the map's location layer if the map has
     * activated the custom source; a null location changes nothing. Setting hasLocation allows
     * camera-idle fetches from then on.
     */
    public void setMyCurrentLocation(Location myLocation) {
        if (myLocation != null) {
            this.hasLocation = true;
            this.myLocation = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
            if (locationListener != null) {
                locationListener.onLocationChanged(myLocation); // Tell map fragment to show my location
            }
            // Zoom to frinks close by
            zoomOnMyPosNoAnimation(this.myLocation, 13);
        }
    }

    /**
     * Moves the camera at once, without animation; before the map is ready it does nothing.
     */
    public void zoomOnMyPosNoAnimation(LatLng latLng, int zoomLevel) {
        if (googleMap != null) {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel));
        }
    }

    /**
     * Scrolls the list to a card: it jumps when the card is more than 20 positions from the first
     * fully visible card, otherwise it animates. For example, from card 3 it jumps to card 30 but
     * smoothly scrolls to card 10.
     */
    public void goToItemInList(int position) {
        if (position != RecyclerView.NO_POSITION && adapter.getItemCount() > position) {
            if (Math.abs(position - layoutManager.findFirstCompletelyVisibleItemPosition()) > 20) {
                recyclerView.scrollToPosition(position);
            } else {
                recyclerView.smoothScrollToPosition(position);
            }
        }
    }

    /**
     * Picks the normal pin drawable from the marker's tag type; the marker must carry a
     * PlaceMarkerTag, as drawMarkers sets before calling this.
     */
    private void applyMarkerIcon(Marker marker) {
        switch (((PlaceMarkerTag) marker.getTag()).getMarker_type()) {
            case AVAILABLE:
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.penlidis_map_pin_available));
                break;
            case UNAVAILABLE:
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.penlidis_map_pin_unavailable));
                break;
            case RESERVED:
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pin_orange_small));
                break;
        }
    }

    /**
     * Maps the same three types to the selected drawables; onMarkerClick resets the previous
     * selection first, so only one pin looks selected.
     */
    private void applySelectedMarkerIcon(Marker marker) {
        switch (((PlaceMarkerTag) marker.getTag()).getMarker_type()) {
            case AVAILABLE:
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.penlidis_map_pin_available_selected));
                break;
            case UNAVAILABLE:
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.penlidis_map_pin_unavailable_selected));
                break;
            case RESERVED:
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pin_orange_big));
                break;
        }
    }

    /**
     * A card tap opens that place in the host with source "map" and highlights its pin; the host
     * must be a PlacesActivity, as the cast requires.
     */
    @Override
    public void onListItemClickListener(final View view, final int position) {
        if (position >= 0 && places.size() > position) {
            PlaceLite item = places.get(position);
            if (item != null && view != null) {
                ((PlacesActivity) getActivity()).openPlace(item, "map");
                showInfoWindowOfListItemPosition(position);
            }
        }
    }

    @Override
    public void onPaginationNext(int page, float distance, String lastPlaceId) {
        // Set by newInstance, or in onCreate after recreation.
        if (placesActivity != null) {
            // The next page is requested around the last searched location, not around the current
            // map center.
            placesActivity.getPlaces(SavedData.getLastSearchedLocation(), page, distance, lastPlaceId);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // MapView needs each lifecycle call forwarded by hand; mapView is null until the view has
        // been created.
        if (mapView != null) mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The my-location layer is turned off before mapView.onDestroy; the permission check
        // repeats because setMyLocationEnabled requires those permissions.
        if (googleMap != null && ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            googleMap.setMyLocationEnabled(false);
        }
        if (mapView != null) {
            mapView.onDestroy();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // places may be null here, in which case onViewCreated reads back null and draws nothing.
        outState.putParcelableArrayList("PLACES", places);
        outState.putFloat("DIFF_FROM_LOCATION", diffFromLocation);
        super.onSaveInstanceState(outState);
        if (mapView != null) {
            // MapView writes its own camera and state into the same bundle.
            mapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) mapView.onLowMemory();
    }

    /**
     * Returns the distance in meters from the center of the bounds to their southwest corner,
     * using Location.distanceTo. For example, a region 10 km wide and 10 km tall gives about 7071
     * m.
     */
    private double getHalfDiagonal(LatLngBounds latLngBounds) {
        Location centerLocation = new Location("center");
        centerLocation.setLatitude(latLngBounds.getCenter().latitude);
        centerLocation.setLongitude(latLngBounds.getCenter().longitude);

        Location cornerLocation = new Location("southwest");
        cornerLocation.setLatitude(latLngBounds.southwest.latitude);
        cornerLocation.setLongitude(latLngBounds.southwest.longitude);

        return cornerLocation.distanceTo(centerLocation);
    }

    /**
     * Clearing the last fetch point makes the next camera idle request places however little the
     * camera moved; this method does not move the camera itself.
     */
    public void forceRefresh() {
        lastFetchLocation = null;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        this.googleMap.getUiSettings().setZoomControlsEnabled(false);
        this.googleMap.getUiSettings().setCompassEnabled(false);
        this.googleMap.getUiSettings().setMapToolbarEnabled(false);
        this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);

        // Markers for places that arrived before the map existed are drawn now.
        if (markersPending) {
            drawMarkers(places, false);
        }
        if (ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            this.googleMap.setMyLocationEnabled(true);
        }
        // A custom location source: the map hands over its listener when the location layer
        // activates, and setMyCurrentLocation and the end of this method push locations into it.
        this.googleMap.setLocationSource(new LocationSource() {
            @Override
            public void activate(OnLocationChangedListener onLocationChangedListener) {
                locationListener = onLocationChangedListener;
            }

            @Override
            public void deactivate() {
                locationListener = null;
            }
        });
        // Tapping an info window opens the place with source "infowindow"; the place comes from
        // the tag set in drawMarkers.
        this.googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                ((PlacesActivity) getActivity()).openPlace(((PlaceMarkerTag) marker.getTag()).getPlaceLite(), "infowindow");
            }
        });
        // Swaps icons so only the tapped pin looks selected, then scrolls the list to its card
        // using the index stored in the tag.
        this.googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                if (selectedMarker != null) {
                    applyMarkerIcon(selectedMarker);
                }
                applySelectedMarkerIcon(marker);
                selectedMarker = marker;
                marker.showInfoWindow();
                PlaceMarkerTag placeMarkerTag = (PlaceMarkerTag) marker.getTag();
                goToItemInList(placeMarkerTag.getPositionInList());
                // mark this as handled, don't go on with zooming to marker thing etc
                return true;
            }
        });
        // The host's initial location decides whether camera-idle fetches are allowed from the
        // start.
        myLocation = ((PlacesActivity) getActivity()).getInitialLocation();
        this.hasLocation = myLocation != null;
        // A user drag or pinch cancels a fetch still waiting in the handler, so panning across the
        // map requests only where the camera finally stops.
        this.googleMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int reason) {
                if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE &&
                        fetchPending) {
                    fetchPending = false;
                    mainHandler.removeCallbacksAndMessages(null);
                }
            }
        });
        // After each camera stop, a fetch is posted 500 ms later if there is no earlier fetch
        // point or the new center is more than 40000 m from it. For example, panning 25 km does
        // nothing, while panning 50 km schedules a fetch. When the fetch runs, a zoom above 14
        // skips it; otherwise it asks the host for page 0 around the center, stores the fetch
        // point, and zooms to 13 if the camera is below zoom 10.
        this.googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            double halfDiagonal = 0;

            @Override
            public void onCameraIdle() {
                if (!hasLocation) {
                    return;
                }
                mainHandler.removeCallbacksAndMessages(null);
                final LatLngBounds latLngBounds = googleMap.getProjection().getVisibleRegion().latLngBounds;
                final Location centerLocation = new Location("center");
                centerLocation.setLatitude(latLngBounds.getCenter().latitude);
                centerLocation.setLongitude(latLngBounds.getCenter().longitude);
                if (lastFetchLocation == null ||
                        (lastFetchLocation != null && centerLocation.distanceTo(lastFetchLocation) > 40000)) {
                    halfDiagonal = getHalfDiagonal(latLngBounds);
                    fetchPending = true;
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The zoom is read when the runnable runs, not when the camera
                            // stopped.
                            if (googleMap.getCameraPosition().zoom > 14) {
                                // Don't get places if I have zoomed in
                            } else if (placesActivity != null) {
                                placesActivity.getPlaces(latLngBounds.getCenter(), 0, 0, "-1");
                                // Set only when a request is made, so a fetch skipped at a zoom
                                // above 14 leaves the old point in place, and the next idle checks
                                // again.
                                lastFetchLocation = centerLocation;
                                if (googleMap.getCameraPosition().zoom < 10) {
                                    // The zoom-in ends at about the fetch point just stored, so
                                    // the camera idle that follows does not pass the 40000 m test.
                                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLngBounds.getCenter(), 13), 500, null);
                                }
                            }
                        }
                    }, 500);
                }
            }
        });
        if (myLocation != null) {
            // Starts the camera at the initial location at zoom 13; with no earlier fetch point,
            // the camera idle that follows schedules the first request.
            zoomOnMyPosNoAnimation(myLocation, 13);
            Location myLoc = new Location("");
            myLoc.setLatitude(myLocation.latitude);
            myLoc.setLongitude(myLocation.longitude);
            // The listener exists only if the map has already activated the custom source.
            if (locationListener != null) {
                locationListener.onLocationChanged(myLoc);
            }
        }
    }
}
