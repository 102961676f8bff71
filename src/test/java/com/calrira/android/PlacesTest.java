/*
 * Robolectric tests that drive the places screen against the test server: locating the device,
 * venue markers and cards, the list with paging, search suggestions, filters, announcements and
 * deep links. Most tests begin with openWithLocation, which grants location, fakes a GPS fix,
 * launches the screen through the landing and waits for the three venues near that fix. The shared
 * places field holds the screen in use, and fragment(), map(), markerNames() and openedVenue() all
 * read it, so it must be set before they run. Map state is read through map(), which asks the
 * MapView for its GoogleMap and runs the main looper so the callback fires. settle() moves the
 * main looper's clock on 700 ms so delayed fetches run before a test waits on their results.
 */
package com.calrira.android;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calrira.android.activities.CalriraAnnouncementsActivity;
import com.calrira.android.activities.FiltersActivity;
import com.calrira.android.activities.PlaceInfoActivity;
import com.calrira.android.activities.PlacesActivity;
import com.calrira.android.core.SavedData;
import com.calrira.android.eventbus.BranchDeepLinkEvent;
import com.calrira.android.fragments.PlacesListFragment;
import com.calrira.android.fragments.PlacesMapFragment;
import com.calrira.android.models.NotificationDeepLinkData;
import com.calrira.android.models.PlaceMarkerTag;
import com.calrira.android.server.API;
import com.calrira.android.server.models.ReservationRequest;
import com.github.clans.fab.FloatingActionButton;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

import io.branch.indexing.BranchUniversalObject;

import org.greenrobot.eventbus.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowGeocoder;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlacesTest extends AppTest {

    /**
     * The screen under test. openWithLocation, startFromLanding and recreate each replace it, so a
     * reference taken before a recreate points at the old activity.
     */
    private PlacesActivity places;

    @Test
    public void locateMeAsksForThePermissionReportsTheCountryAndLoadsTheVenuesNearTheFix() throws Exception {
        loggedInUser("Anna Test");
        // Geocoder.isPresent() now reports false, so the country checked below has to be worked
        // out without the platform geocoder.
        ShadowGeocoder.setIsPresent(false);
        deviceAt(37.978, 23.74);
        // Nothing is granted yet, so start-up asks for location with request code 100, the code
        // the callback below must be given back.
        places = startFromLanding(null, PlacesActivity.class).get();
        assertEquals(100, shadowOf(places).getLastRequestedPermission().requestCode);

        // The grant is made first so that any permission check in the callback sees it. The
        // callback is then called by hand, because Robolectric does not answer the dialog; 0 is
        // PackageManager.PERMISSION_GRANTED for both permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        places.onRequestPermissionsResult(100, new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, new int[] {0, 0});
        waitForVenues("Blue Anchor Bar", "Lycabettus Terrace", "Psirri Corner");
        // The country is checked twice: once in the locally saved user and once as read back from
        // the server through getState.
        assertEquals("gr", SavedData.getUser().getClient().getLastKnownLocation().country);
        assertEquals("gr", API.getApi(false).getState().execute().body().getResult().getClient().getLastKnownLocation().country);

        // Moving the fix and tapping locate-me must fetch again around the new point, where only
        // one venue exists.
        deviceAt(40.6353, 22.9389);
        places.findViewById(R.id.placesActivity_locateMeMapAction).performClick();
        waitForVenues("Ladadika Taproom");
    }

    @Test
    public void mapMarksVenuesByStateOpensThemAndFetchesAgainAfter40Km() throws Exception {
        // With two venues per page, the three venues near the first fix take two pages.
        restartServer("pageSize", 2);
        loggedInUser("Anna Test");
        // A reservation at the first venue, made before the screen opens, gives its marker the
        // RESERVED type. The other two markers take their types from the server's data.
        API.getApi(false).setReservation(new ReservationRequest("5a3f00000000000000000001", "5a2f00000000000000000001", 8)).execute();
        openWithLocation();
        List<Marker> markers = map().getMarkers();
        assertEquals(PlaceMarkerTag.MARKER_TYPE.RESERVED, ((PlaceMarkerTag) markers.get(0).getTag()).getMarker_type());
        assertEquals(PlaceMarkerTag.MARKER_TYPE.AVAILABLE, ((PlaceMarkerTag) markers.get(1).getTag()).getMarker_type());
        assertEquals(PlaceMarkerTag.MARKER_TYPE.UNAVAILABLE, ((PlaceMarkerTag) markers.get(2).getTag()).getMarker_type());

        // A marker click only shows the info window. Clicking the window opens the venue in the
        // activity's own container, which openedVenue checks is visible.
        map().performMarkerClick(markers.get(2));
        assertTrue(markers.get(2).isInfoWindowShown());
        map().performInfoWindowClick(markers.get(2));
        assertEquals("Psirri Corner", openedVenue());
        places.onBackPressed();
        // Back hides the venue container as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, places.findViewById(R.id.placesActivity_placeMainFragmentContainer).getVisibility());
        // The cards strip inside the map fragment keeps the marker order, so position 1 is the
        // second venue.
        RecyclerView cards = fragment(PlacesMapFragment.class).getView().findViewById(R.id.list);
        cards.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("Lycabettus Terrace", openedVenue());
        places.onBackPressed();

        // 38.2 − 37.978 = 0.222° of latitude, about 24.7 km north, which is under 40 km. No new
        // search runs, so the last searched point stays at the first fix within 0.01°.
        map().performCameraGesture(CameraUpdateFactory.newLatLng(new LatLng(38.2, 23.74)));
        settle();
        assertEquals(37.978, SavedData.getLastSearchedLocation().latitude, 0.01);
        // This move is about 2.66° of latitude, roughly 295 km, so the venues are fetched again
        // and only one comes back.
        map().performCameraGesture(CameraUpdateFactory.newLatLng(new LatLng(40.6353, 22.9389)));
        waitForVenues("Ladadika Taproom");

        // the list, laid out off screen, pages too: with it gone, the map's cards ask for Athens' second page
        fragment(PlacesListFragment.class).getView().setVisibility(View.GONE);
        // Back at the first fix with two venues per page, the third venue appears only if the
        // cards ask for the second page.
        map().performCameraGesture(CameraUpdateFactory.newLatLng(new LatLng(37.978, 23.74)));
        waitForVenues("Blue Anchor Bar", "Lycabettus Terrace", "Psirri Corner");
    }

    @Test
    public void listShowsTheSameVenuesPagesToTheEndOpensRefreshesAndShowsTheEmptyState() throws Exception {
        restartServer("pageSize", 2);
        loggedInUser("Anna Test");
        openWithLocation();
        // The toggle switches the screen to the list, which the public isList flag records.
        places.findViewById(R.id.placesActivity_goToViewToggle).performClick();
        assertTrue(places.isList);
        RecyclerView list = fragment(PlacesListFragment.class).getView().findViewById(R.id.list);
        // An unmeasured RecyclerView binds no rows and findViewHolderForAdapterPosition returns
        // null. A 480×2000 layout is tall enough for all three rows.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        // The list shows both pages merged, in the same order as the markers.
        assertEquals(Arrays.asList("Blue Anchor Bar", "Lycabettus Terrace", "Psirri Corner"), rowNames(list));
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals("Psirri Corner", openedVenue());
        places.onBackPressed();

        // A reservation at the second venue changes its count on the server. The refresh counts as
        // done once the reloaded list has that count at 2.
        API.getApi(false).setReservation(new ReservationRequest("5a3f00000000000000000002", "5a2f00000000000000000001", 7)).execute();
        places.findViewById(R.id.placesActivity_refreshPlaces).performClick();
        waitUntil(() -> PlacesActivity.mPlacesList.size() == 3 && PlacesActivity.mPlacesList.get(1).getFrinksCount() == 2);
        // After the refresh the adapter still holds three rows, so the reloaded venues replace the
        // old ones and are not added to them.
        assertEquals(3, list.getAdapter().getItemCount());

        // This point is hundreds of kilometres from every venue. The empty answer must both show
        // the empty view and raise the "no venues" toast.
        map().performCameraGesture(CameraUpdateFactory.newLatLng(new LatLng(35.0, 18.0)));
        settle();
        waitUntil(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, fragment(PlacesListFragment.class).getView().findViewById(R.id.placesList_noVenuesFound).getVisibility());
        assertEquals(places.getString(R.string.no_venues_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void venuesRestoredAfterTheScreenTurnsStillAskForTheNextPage() throws Exception {
        // Two venues per page, so the three venues held before the turn fill pages 1 and 2.
        restartServer("pageSize", 2);
        loggedInUser("Anna Test");
        // The controller is kept so the same screen can be recreated as on a configuration change.
        ActivityController<PlacesActivity> screen = openWithLocation();
        // the stand-in server logs each request it answers
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // The real System.out is saved so the finally block can put it back. Otherwise later tests
        // would keep printing into the buffer.
        PrintStream out = System.out;
        System.setOut(new PrintStream(log, true));
        try {
            // From here the buffer catches everything the server prints about the requests it
            // answers.
            places = screen.recreate().get();
            RecyclerView list = fragment(PlacesListFragment.class).getView().findViewById(R.id.list);
            // the page after the three venues, asked by the list or the map's cards, as the list is drawn
            waitUntil(() -> {
                list.measure(0, 0);
                list.layout(0, 0, 480, 2000);
                return log.toString().contains("GET /places?") && log.toString().contains("&page=3&");
            });
        } finally {
            System.setOut(out);
        }
    }

    @Test
    public void searchSuggestsLoadedVenuesByNameAndMovesMapAndListToThePickedOne() throws Exception {
        loggedInUser("Anna Test");
        openWithLocation();
        // the cards scrolled to their end ask for the next page, whose answer draws the map again: it comes first
        ((RecyclerView) fragment(PlacesMapFragment.class).getView().findViewById(R.id.list)).scrollToPosition(2);
        // Running the looper carries out the scroll, which starts the next-page fetch the comment
        // above describes.
        shadowOf(Looper.getMainLooper()).idle();
        // The test waits for the fetch to finish before searching, so a redraw from it cannot
        // replace the markers after a suggestion is picked.
        waitUntil(() -> places.findViewById(R.id.loading_overlay).getVisibility() == View.GONE);
        SearchView search = places.findViewById(R.id.action_search);
        // The upper-case query still matches "Psirri Corner", and no other loaded name contains
        // "corner", so there is exactly one suggestion.
        search.setQuery("CORNER", false);
        Cursor suggestions = search.getSuggestionsAdapter().getCursor();
        assertEquals(1, suggestions.getCount());
        suggestions.moveToFirst();
        // The suggestion cursor keeps the venue name in column 2.
        assertEquals("Psirri Corner", suggestions.getString(2));
        pickSuggestion(search, 0);
        settle();
        // Markers keep the load order, so index 2 is Psirri Corner. Picking it centres the camera
        // on that marker and opens its info window.
        Marker psirri = map().getMarkers().get(2);
        assertEquals(psirri.getPosition().latitude, map().getCameraPosition().target.latitude, 1e-6);
        assertTrue(psirri.isInfoWindowShown());

        // a row scrolled out of the dropdown and bound again shows its new name
        search.setQuery("or", false);
        CursorAdapter rows = search.getSuggestionsAdapter();
        FrameLayout dropdown = new FrameLayout(places);
        // The view built for row 0 is passed back below as the recycled view for row 1, and it
        // must be bound again with row 1's name.
        View first = rows.getView(0, null, dropdown);
        rows.getView(1, null, dropdown);
        assertEquals("Psirri Corner", text(rows.getView(1, first, dropdown), R.id.searchview_item_name));

        // In list mode a picked suggestion scrolls the list instead of the map. "terr" matches
        // only "Lycabettus Terrace".
        places.findViewById(R.id.placesActivity_goToViewToggle).performClick();
        RecyclerView list = fragment(PlacesListFragment.class).getView().findViewById(R.id.list);
        search.setQuery("terr", false);
        pickSuggestion(search, 0);
        assertTrue(list.getLayoutManager().isSmoothScrolling());
    }

    @Test
    public void filtersOfTheCountryAreOfferedAndTheVenuesAreFetchedWithThem() throws Exception {
        loggedInUser("Anna Test");
        // filters applied before any search, by a user whose country the server knows, are kept for the first one
        API.getApi(false).updateLastKnownLocation(new JsonParser().parse("{\"location\":{\"latitude\":37.978,\"longitude\":23.74,\"country\":\"gr\"}}").getAsJsonObject()).execute();
        places = startFromLanding(null, PlacesActivity.class).get();
        // The filters button is only used once the saved user carries that location, so the
        // country is known before any search.
        waitUntil(() -> SavedData.getUser().getClient().getLastKnownLocation() != null);
        places.findViewById(R.id.placesActivity_filtersToggle).performClick();
        Intent early = shadowOf(places).getNextStartedActivity();
        // The filters screen is built from the exact intent the places screen started, then
        // applied with nothing selected. Its result is handed back by hand.
        FiltersActivity none = Robolectric.buildActivity(FiltersActivity.class, early).setup().get();
        none.findViewById(R.id.filters_apply).performClick();
        shadowOf(places).receiveResult(early, Activity.RESULT_OK, shadowOf(none).getResultIntent());
        // Applying filters before any search must not start one, so no searched location is saved.
        assertNull(SavedData.getLastSearchedLocation());

        // This replaces places with a fresh screen that has run its first search.
        openWithLocation();
        places.findViewById(R.id.placesActivity_filtersToggle).performClick();
        Intent open = shadowOf(places).getNextStartedActivity();
        assertEquals("gr", open.getStringExtra("country"));
        FiltersActivity filters = Robolectric.buildActivity(FiltersActivity.class, open).setup().get();
        RecyclerView rows = filters.findViewById(R.id.filters_list);
        // The country "gr" has two filters on the server, and their rows load after the screen is
        // set up.
        waitUntil(() -> rows.getAdapter().getItemCount() == 2);
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        assertEquals("Roof garden", ((TextView) rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.filterItem_text)).getText().toString());
        // Selecting the second row and applying finishes the filters screen. Its result intent
        // carries the choice back.
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        filters.findViewById(R.id.filters_apply).performClick();
        assertTrue(filters.isFinishing());
        shadowOf(places).receiveResult(open, Activity.RESULT_OK, shadowOf(filters).getResultIntent());
        // The fetch with the filter drops Blue Anchor Bar and leaves two markers.
        waitUntil(() -> markerNames().equals(Arrays.asList("Lycabettus Terrace", "Psirri Corner")));
        // While a filter is active, the filters button takes the app_strong colour.
        assertEquals(places.getColor(R.color.app_strong), ((FloatingActionButton) places.findViewById(R.id.placesActivity_filtersToggle)).getColorNormal());

        places.findViewById(R.id.placesActivity_filtersToggle).performClick();
        // Opening filters again passes the current choice as a map from filter id to true. Only
        // the one picked row is in it.
        HashMap<String, Boolean> last = (HashMap<String, Boolean>) shadowOf(places).getNextStartedActivity().getSerializableExtra("lastSelectedFilters");
        assertEquals(Collections.singletonMap("5a1f00000000000000000002", true), last);
    }

    @Test
    public void announcementsListTheVenuesNewsNearTheSearchedPointAndOpenTheVenue() throws Exception {
        loggedInUser("Anna Test");
        openWithLocation();
        places.findViewById(R.id.placesActivity_announcements).performClick();
        Intent open = shadowOf(places).getNextStartedActivity();
        // The announcements screen gets the country of the searched point as an extra.
        assertEquals("gr", open.getStringExtra("location_country"));
        CalriraAnnouncementsActivity announcements = Robolectric.buildActivity(CalriraAnnouncementsActivity.class, open).setup().get();
        RecyclerView rows = announcements.findViewById(R.id.announcements_list);
        // Rows arrive from the server after setup. The layout below then binds them so their text
        // can be read.
        waitUntil(() -> rows.getAdapter().getItemCount() > 0);
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            texts.add(((TextView) rows.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.announcementsItem_text)).getText().toString());
        }
        assertTrue(texts.contains("Happy hour 18:00 - 20:00"));
        // Clicking an announcement starts the venue screen with that venue's id under
        // ARG_PLACE_ID.
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("5a3f00000000000000000001", shadowOf(announcements).getNextStartedActivity().getStringExtra(PlaceInfoActivity.ARG_PLACE_ID));
    }

    @Test
    public void notificationBranchAndWebLinksOpenTheVenue() throws Exception {
        // the venue the web link opens has no photo list
        restartServer(seed -> venue(seed, "5a3f00000000000000000003").remove("photos"));
        loggedInUser("Anna Test");
        // The venue id in the payload ends in a space. The started screen below receives the id
        // without it.
        NotificationDeepLinkData venue = new Gson().fromJson("{\"route\":\"venue\",\"venueId\":\"5a3f00000000000000000002 \"}", NotificationDeepLinkData.class);
        Intent fromNotification = new Intent().putExtra("notification_deep_link_data", venue);
        places = startFromLanding(fromNotification, PlacesActivity.class).get();
        // The notification's venue is opened after a delay, so the clock has to move on before the
        // started activity can be read.
        settle();
        Intent opened = shadowOf(places).getNextStartedActivity();
        assertEquals(PlaceInfoActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("notification", opened.getStringExtra("ARG_FROM_WHERE"));
        assertEquals("5a3f00000000000000000002", opened.getStringExtra("ARG_PLACE_ID"));

        BranchUniversalObject link = new BranchUniversalObject().addContentMetadata("route", "venue").addContentMetadata("venue_id", "5a3f00000000000000000005");
        // A sticky event posted after the screen exists is still delivered. It opens the venue
        // with source "link", and handling it removes the sticky event, so it is not handled again
        // on the next start.
        EventBus.getDefault().postSticky(new BranchDeepLinkEvent(link));
        settle();
        opened = shadowOf(places).getNextStartedActivity();
        assertEquals("link", opened.getStringExtra("ARG_FROM_WHERE"));
        assertEquals("5a3f00000000000000000005", opened.getStringExtra("ARG_PLACE_ID"));
        assertNull(EventBus.getDefault().getStickyEvent(BranchDeepLinkEvent.class));

        // The web link is resolved through the manifest instead of naming a class, so this checks
        // which activity claims such links.
        Intent webLink = new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1/venues/5a3f00000000000000000003")).addCategory(Intent.CATEGORY_BROWSABLE);
        ActivityInfo found = places.getPackageManager().resolveActivity(webLink, 0).activityInfo;
        Activity shown = Robolectric.buildActivity(Class.forName(found.name).asSubclass(Activity.class), webLink).setup().get();
        // The title appears once the venue loads, even though this venue has no photo list.
        waitUntil(() -> ((TextView) shown.findViewById(R.id.placeInfo_title)).getText().toString().equals("Psirri Corner"));
    }

    /**
     * Location is granted and the fix placed before the launch, so start-up finds both and loads
     * the venues near the fix without a permission prompt. The controller is returned for tests
     * that recreate the screen.
     */
    private ActivityController<PlacesActivity> openWithLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        deviceAt(37.978, 23.74);
        ActivityController<PlacesActivity> screen = startFromLanding(null, PlacesActivity.class);
        places = screen.get();
        waitForVenues("Blue Anchor Bar", "Lycabettus Terrace", "Psirri Corner");
        return screen;
    }

    /**
     * The fix is stamped with the current time and the GPS provider is enabled before the location
     * is pushed, so the manager reports an enabled provider with a recent fix.
     */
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

    /**
     * Runs every main-looper task due within the next 700 ms of fake time, which covers the map's
     * delayed fetch.
     */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
    }

    /**
     * Returns the first attached fragment of the given type. If none is attached, it fails the
     * test with the type's name.
     */
    private <T> T fragment(Class<T> type) {
        for (Object fragment : places.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type.getSimpleName());
    }

    /**
     * A one-element array lets the callback hand the map out of the lambda. Running the looper
     * makes getMapAsync call back before the return; otherwise null is returned.
     */
    private GoogleMap map() {
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) fragment(PlacesMapFragment.class).getView().findViewById(R.id.map)).getMapAsync(ready -> map[0] = ready);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    /**
     * Names follow getMarkers order, and callers compare them as an ordered list. Every marker
     * must carry a PlaceMarkerTag.
     */
    private List<String> markerNames() {
        List<String> names = new ArrayList<>();
        for (Marker marker : map().getMarkers()) {
            names.add(((PlaceMarkerTag) marker.getTag()).getPlaceLite().getName());
        }
        return names;
    }

    /**
     * The list must already be measured and laid out, or the view holder lookup returns null.
     */
    private static List<String> rowNames(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.placesListItem_placeName)).getText().toString());
        }
        return names;
    }

    /**
     * Calls the suggestion text view's item listener directly, with the row as both position and
     * id. Parent and view are null, as a pick by touch is not simulated.
     */
    private static void pickSuggestion(SearchView search, int row) {
        AutoCompleteTextView text = search.findViewById(android.support.v7.appcompat.R.id.search_src_text);
        text.getOnItemClickListener().onItemClick(null, null, row, row);
    }

    /**
     * Checks that the venue container is visible before reading the title shown in it.
     */
    private String openedVenue() {
        assertEquals(View.VISIBLE, places.findViewById(R.id.placesActivity_placeMainFragmentContainer).getVisibility());
        return ((TextView) places.findViewById(R.id.placeInfo_title)).getText().toString();
    }
}
