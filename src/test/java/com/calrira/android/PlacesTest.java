package com.calrira.android;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.calrira.android.activities.PlacesActivity;
import com.calrira.android.core.SavedData;
import com.calrira.android.fragments.PlacesListFragment;
import com.calrira.android.fragments.PlacesMapFragment;
import com.calrira.android.models.PlaceMarkerTag;
import com.calrira.android.server.API;
import com.calrira.android.server.models.ReservationRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowGeocoder;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlacesTest extends AppTest {

    private PlacesActivity places;

    @Before
    public void freshProcess() {
        PlacesActivity.mPlacesList = new ArrayList<>();
    }

    @Test
    public void locateMeAsksForThePermissionReportsTheCountryAndLoadsTheVenuesNearTheFix() throws Exception {
        loggedInUser();
        ShadowGeocoder.setIsPresent(false);
        deviceAt(37.978, 23.74);
        places = startFromLanding(null, PlacesActivity.class).get();
        assertEquals(100, shadowOf(places).getLastRequestedPermission().requestCode);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        places.onRequestPermissionsResult(100, new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, new int[] {0, 0});
        waitForVenues("Blue Anchor Bar", "Lycabettus Terrace", "Psirri Corner");
        assertEquals("gr", SavedData.getUser().getClient().getLastKnownLocation().country);
        assertEquals("gr", API.getApi(false).getState().execute().body().getResult().getClient().getLastKnownLocation().country);

        deviceAt(40.6353, 22.9389);
        places.findViewById(R.id.placesActivity_locateMeMapAction).performClick();
        waitForVenues("Ladadika Taproom");
    }

    @Test
    public void mapMarksVenuesByStateOpensThemAndFetchesAgainAfter40Km() throws Exception {
        loggedInUser();
        API.getApi(false).setReservation(new ReservationRequest("5a3f00000000000000000001", "5a2f00000000000000000001", 8)).execute();
        openWithLocation();
        List<Marker> markers = map().getMarkers();
        assertEquals(PlaceMarkerTag.MARKER_TYPE.RESERVED, ((PlaceMarkerTag) markers.get(0).getTag()).getMarker_type());
        assertEquals(PlaceMarkerTag.MARKER_TYPE.AVAILABLE, ((PlaceMarkerTag) markers.get(1).getTag()).getMarker_type());
        assertEquals(PlaceMarkerTag.MARKER_TYPE.UNAVAILABLE, ((PlaceMarkerTag) markers.get(2).getTag()).getMarker_type());

        map().performMarkerClick(markers.get(2));
        assertTrue(markers.get(2).isInfoWindowShown());
        map().performInfoWindowClick(markers.get(2));
        assertEquals("Psirri Corner", openedVenue());
        places.onBackPressed();
        assertEquals(View.INVISIBLE, places.findViewById(R.id.placesActivity_placeMainFragmentContainer).getVisibility());
        RecyclerView cards = fragment(PlacesMapFragment.class).getView().findViewById(R.id.list);
        cards.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("Lycabettus Terrace", openedVenue());
        places.onBackPressed();

        map().performCameraGesture(CameraUpdateFactory.newLatLng(new LatLng(38.2, 23.74)));
        settle();
        assertEquals(37.978, SavedData.getLastSearchedLocation().latitude, 0.01);
        map().performCameraGesture(CameraUpdateFactory.newLatLng(new LatLng(40.6353, 22.9389)));
        waitForVenues("Ladadika Taproom");
    }

    private void openWithLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        deviceAt(37.978, 23.74);
        places = startFromLanding(null, PlacesActivity.class).get();
        waitForVenues("Blue Anchor Bar", "Lycabettus Terrace", "Psirri Corner");
    }

    private static void deviceAt(double lat, double lng) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(fix);
    }

    /** Lets the map's delayed fetch run, then waits until the venues are drawn. */
    private void waitForVenues(String... names) {
        settle();
        waitUntil(() -> markerNames().equals(Arrays.asList(names)));
    }

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
    }

    private <T> T fragment(Class<T> type) {
        for (Object fragment : places.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type.getSimpleName());
    }

    private GoogleMap map() {
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) fragment(PlacesMapFragment.class).getView().findViewById(R.id.map)).getMapAsync(ready -> map[0] = ready);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    private List<String> markerNames() {
        List<String> names = new ArrayList<>();
        for (Marker marker : map().getMarkers()) {
            names.add(((PlaceMarkerTag) marker.getTag()).getPlaceLite().getName());
        }
        return names;
    }

    private String openedVenue() {
        assertEquals(View.VISIBLE, places.findViewById(R.id.placesActivity_placeMainFragmentContainer).getVisibility());
        return ((TextView) places.findViewById(R.id.placeInfo_title)).getText().toString();
    }
}
