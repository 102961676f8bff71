/*
 * Robolectric tests of the places map and its venue card: photos, tabs, contacts and mini map;
 * vieno type cards and their reserve rules; sharing; interest in listing-only venues; and venues
 * opened from a notification. openPlacesScreen signs in if asked, simulates a GPS fix, grants any
 * requested permission and waits until the map has one marker per loaded place. openCard and
 * openFromNotification then reach a venue, and reserveButton, promptMessage and the dialog helpers
 * act on it. The static PlacesActivity.mPlacesList is read directly to tell when loads have
 * finished. Server state is set up and checked with raw HTTP through call and otherUser, outside
 * the app's own API client.
 */
package com.calrira.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.calrira.android.activities.CalriraApplication;
import com.calrira.android.activities.LandingRegisterLoginActivity;
import com.calrira.android.activities.PlaceInfoActivity;
import com.calrira.android.activities.PlacesActivity;
import com.calrira.android.activities.ReservationStateActivity;
import com.calrira.android.activities.ThankYouActivity;
import com.calrira.android.activities.TicketActivity;
import com.calrira.android.core.SavedData;
import com.calrira.android.models.NotificationDeepLinkData;
import com.calrira.android.models.PlaceMarkerTag;
import com.calrira.android.models.User;
import com.calrira.android.server.models.PlaceLite;
import com.calrira.android.views.Dots;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import io.branch.referral.AnimatedDialog;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VenueTest extends AppTest {

    /**
     * Venue and vieno type ids known to the server; the names, counts and list positions asserted
     * below depend on its data for them.
     */
    static final String BLUE_ANCHOR = "5a3f00000000000000000001", LYCABETTUS = "5a3f00000000000000000002", PSIRRI = "5a3f00000000000000000003";
    static final String COCKTAIL = "5a2f00000000000000000001", HARBOUR_GIN = "5a2f00000000000000000002";

    @Test
    public void venueCardShowsPhotosNameDistanceTabsClosesAndLogsInAgainWhenStale() throws Exception {
        PlacesActivity places = openPlaces(37.9785, 23.7400, true);
        View card = openCard(places, BLUE_ANCHOR);
        assertEquals("Blue Anchor Bar", text(card, R.id.placeInfo_title));
        // Matches a distance under one kilometre such as 0.12 km, since the user is placed next to
        // the venue.
        assertTrue(text(card, R.id.placeInfo_distance).matches("0\\.\\d+ km"));
        Dots dots = card.findViewById(R.id.placeInfo_photosPagerDots);
        assertEquals(2, dots.getChildCount());
        ViewGroup filterTags = card.findViewById(R.id.placeInfo_filterTags);
        ImageView photo = ((ViewPager) card.findViewById(R.id.pager)).getChildAt(0).findViewById(R.id.imageView);
        // Waits both for the single filter tag and for Glide to load the first photo, either
        // mid-fade as a TransitionDrawable or finished as a GlideBitmapDrawable.
        waitUntil(() -> filterTags.getChildCount() == 1 && (photo.getDrawable() instanceof TransitionDrawable || photo.getDrawable() instanceof GlideBitmapDrawable));
        ((ViewPager) card.findViewById(R.id.pager)).setCurrentItem(1);
        // Paging to photo 1 must move the selection to dot 1.
        assertTrue(dots.getChildAt(1).isSelected());
        TabLayout tabs = card.findViewById(R.id.barInfo_tabs);
        assertEquals("Information", tabs.getTabAt(1).getText());
        tabs.getTabAt(1).select();
        assertEquals(1, ((ViewPager) card.findViewById(R.id.barInfo_viewPager)).getCurrentItem());

        // Closing through the toolbar's navigation button hides the card as INVISIBLE, not GONE.
        navigationButton(card.findViewById(R.id.toolbar)).performClick();
        assertEquals(View.INVISIBLE, card.getVisibility());

        // Sets SavedData's private static lastStateUpdate three hours back, so the next venue tap
        // treats the session as stale and starts the landing screen with FORCE_ONLINE set instead
        // of opening the card.
        Field lastStateUpdate = SavedData.class.getDeclaredField("lastStateUpdate");
        lastStateUpdate.setAccessible(true);
        lastStateUpdate.set(null, System.currentTimeMillis() - 3 * 3600 * 1000L);
        mapOf(places).performInfoWindowClick(marker(places, LYCABETTUS));
        Intent landing = shadowOf(places).getNextStartedActivity();
        assertEquals(LandingRegisterLoginActivity.class.getName(), landing.getComponent().getClassName());
        assertTrue(landing.getBooleanExtra("FORCE_ONLINE", false));
    }

    @Test
    public void aVenueLeftBeforeItsInformationCameIsDroppedQuietly() throws Exception {
        // The controller is kept so the screen can be destroyed while the second venue's
        // information is still loading.
        ActivityController<PlacesActivity> screen = openPlacesScreen(37.9785, 23.7400, true);
        View card = openCard(screen.get(), BLUE_ANCHOR);
        navigationButton(card.findViewById(R.id.toolbar)).performClick();
        mapOf(screen.get()).performInfoWindowClick(marker(screen.get(), PSIRRI));
        screen.pause().stop().destroy();
        // Half a second lets the request finish after destroy; idling the looper then runs its
        // callback, and the test passes only if that runs without throwing.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void vienoTypeCardsWearTheirThemeAndAListingVenueTakesInterest() throws Exception {
        PlacesActivity places = openPlaces(37.9785, 23.7400, true);
        View card = openCard(places, BLUE_ANCHOR);
        RecyclerView list = vienoTypes(card);
        // Blue Anchor offers two vieno types; row 0 is the branded Harbour Gin type.
        assertEquals(2, list.getChildCount());
        View brand = list.getChildAt(0);
        TextView title = brand.findViewById(R.id.vienoType_vieno);
        assertTrue(title.getText().toString().startsWith("Harbour Gin & Tonic worth 9.5"));
        TextPaint paint = new TextPaint();
        ((Spanned) title.getText()).getSpans(0, 1, MetricAffectingSpan.class)[0].updateMeasureState(paint);
        assertEquals(CalriraApplication.getGarageGothicTypeFace(), paint.getTypeface());
        // The branded card's theme colours, as ARGB ints with full alpha.
        assertEquals(0xFFE8F5E9, ((TextView) brand.findViewById(R.id.vienoType_details)).getCurrentTextColor());
        assertEquals(0xFF1B5E20, ((TextView) brand.findViewById(R.id.vienoType_button)).getCurrentTextColor());
        assertEquals("Reserve", text(brand, R.id.vienoType_button));

        navigationButton(card.findViewById(R.id.toolbar)).performClick();
        card = openCard(places, PSIRRI);
        // Psirri is only a listing, so it shows an interest button in place of the vieno list.
        assertEquals(View.GONE, vienoTypes(card).getVisibility());
        View interest = card.findViewById(R.id.barInfoVienoTypes_showInterestButton);
        assertEquals(View.VISIBLE, interest.getVisibility());
        interest.performClick();
        View thanks = card.findViewById(R.id.barInfoVienoTypes_showInterestSuccessLabel);
        waitUntil(() -> thanks.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, interest.getVisibility());
        // Reads the place back from the server with the user's token, so the interest is confirmed
        // as stored there and not just shown.
        assertTrue(call("GET", "places/" + PSIRRI, SavedData.getToken(), null).getAsJsonObject("result")
                .getAsJsonObject("place").get("listingClaimedByUser").getAsBoolean());
    }

    @Test
    public void informationTabShowsContactsAnnouncementsOpeningDaysAndMiniMap() throws Exception {
        PlacesActivity places = openPlaces(37.9785, 23.7400, true);
        View card = openCard(places, PSIRRI);
        // Lambdas need effectively final locals, hence the copies of card named listing and info.
        View listing = card;
        waitUntil(() -> text(listing, R.id.placeInfo_description).startsWith("A neighbourhood bar"));
        // A venue without announcements hides the whole block.
        assertEquals(View.GONE, card.findViewById(R.id.barInfo_barAnnouncements).getVisibility());
        navigationButton(card.findViewById(R.id.toolbar)).performClick();
        card = openCard(places, BLUE_ANCHOR);
        View info = card;
        waitUntil(() -> text(info, R.id.placeInfo_description).equals("A small cocktail bar with live jazz on weekends."));
        TextView address = card.findViewById(R.id.placeInfo_contactAddress);
        // The address becomes a geo link with 0,0 coordinates and the street as the query, its
        // space encoded as %20.
        assertEquals("geo:0,0?q=Skoufa%2012", ((Spanned) address.getText()).getSpans(0, address.length(), URLSpan.class)[0].getURL());
        assertEquals("Athens", text(card, R.id.placeInfo_contactCity));
        assertEquals("Phone: +30 210 0000001", text(card, R.id.placeInfo_contactPhone));
        assertEquals(View.VISIBLE, card.findViewById(R.id.barInfo_barAnnouncements).getVisibility());
        assertTrue((text(card, R.id.barInfo_barAnnouncement1) + text(card, R.id.barInfo_barAnnouncement2)).contains("• Happy hour 18:00 - 20:00"));
        ViewGroup days = card.findViewById(R.id.barInfo_calendarOpenDays);
        // One child per weekday.
        assertEquals(7, days.getChildCount());
        assertTrue(textsOf(days).contains("18:00-03:00"));

        GoogleMap miniMap = mapOf(card.findViewById(R.id.barInfo_miniMap));
        assertEquals(1, miniMap.getMarkers().size());
        assertEquals(37.9779, miniMap.getMarkers().get(0).getPosition().latitude, 1e-6);
        // Locate-me moves the mini map's camera to the user's simulated position, latitude
        // 37.9785, away from the venue's 37.9779; the 600 ms idle lets the move finish.
        card.findViewById(R.id.barInfo_locateMeMapAction).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(37.9785, miniMap.getCameraPosition().target.latitude, 1e-6);
    }

    @Test
    public void aNotificationOpensTheFullVenueMeasuredFromTheUserToReserveAndShare() throws Exception {
        PlacesActivity places = openPlaces(37.9785, 23.7400, true);
        // Moving the map far from the user first shows that the venue screen measures the distance
        // from the user, not from the map's centre, so it still reads under a kilometre.
        browse(places, 40.6353, 22.9389);
        PlaceInfoActivity venue = openFromNotification(places, BLUE_ANCHOR);
        assertEquals("Blue Anchor Bar", text(venue.getWindow().getDecorView(), R.id.placeInfo_title));
        assertTrue(text(venue.getWindow().getDecorView(), R.id.placeInfo_distance).matches("0\\.\\d+ km"));
        assertEquals(View.GONE, venue.findViewById(R.id.loading_overlay).getVisibility());

        // The floating button on the full venue screen opens the same Branch share sheet as on the
        // card.
        venue.findViewById(R.id.floatingActionButton).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof AnimatedDialog && sheet.isShowing());
        sheet.dismiss();

        // Reserving row 1, the cocktail type, closes the venue screen.
        vienoTypes(venue.getWindow().getDecorView()).getChildAt(1).findViewById(R.id.vienoType_button).performClick();
        waitUntil(venue::isFinishing);
        assertEquals(BLUE_ANCHOR, SavedData.getUser().getUnusedReservation().getVenue().get_id());
        // The reservation dialog is started by the places screen, not by the venue screen.
        assertEquals(ReservationStateActivity.class.getName(), shadowOf(places).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aVenueOpenedBeforeAnyLocationShowsTheServersDistance() throws Exception {
        loggedInUser("Vera Venue");
        PlacesActivity places = startFromLanding(null, PlacesActivity.class).get();
        // Before any location is known the distance view is hidden.
        assertEquals(View.GONE, openFromNotification(places, BLUE_ANCHOR).findViewById(R.id.placeInfo_distance).getVisibility());
        // Sets the user's location on the server directly; the next opened venue shows the
        // server's distance from this point, 0.23 km.
        call("PUT", "clients/location", SavedData.getToken(), "{\"location\":{\"latitude\":37.9800,\"longitude\":23.7412,\"country\":\"gr\"}}");
        PlaceInfoActivity venue = openFromNotification(places, BLUE_ANCHOR);
        assertEquals("0.23 km", text(venue.getWindow().getDecorView(), R.id.placeInfo_distance));
    }

    @Test
    public void shareTheVenueCardThroughBranchsShareSheet() throws Exception {
        PlacesActivity places = openPlaces(37.9785, 23.7400, true);
        View card = openCard(places, LYCABETTUS);
        card.findViewById(R.id.floatingActionButton).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof AnimatedDialog && sheet.isShowing());
        // The sheet's views are measured and laid out before their texts are collected.
        layout(sheet.getWindow().getDecorView());
        assertTrue(textsOf(sheet.getWindow().getDecorView()).contains("Share With"));
        sheet.dismiss();
    }

    @Test
    public void reservingSavesTheVienoLowersTheCountAndOpensTheReservationDialog() throws Exception {
        PlacesActivity places = openPlaces(37.9785, 23.7400, true);
        View card = openCard(places, LYCABETTUS);
        vienoTypes(card).getChildAt(0).findViewById(R.id.vienoType_button).performClick();
        waitUntil(() -> SavedData.getUser().getUnusedReservation() != null);
        assertEquals(View.INVISIBLE, card.getVisibility());
        assertEquals(LYCABETTUS, SavedData.getUser().getUnusedReservation().getVenue().get_id());
        // The reservation must also be stored in Storo under USER_obj, not just held in
        // SavedData's user.
        assertEquals(LYCABETTUS, st.lowlevel.storo.Storo.get("USER_obj", User.class).execute().getUnusedReservation().getVenue().get_id());

        Intent dialogIntent = shadowOf(places).getNextStartedActivity();
        ReservationStateActivity dialog = Robolectric.buildActivity(ReservationStateActivity.class, dialogIntent).setup().get();
        assertTrue(text(dialog.getWindow().getDecorView(), R.id.message).contains("at Lycabettus Terrace"));
        dialog.findViewById(R.id.positive).performClick();
        // The dialog's positive button ends it with RESULT_CANCELED; feeding that result back to
        // the places screen must show the showcase dialog around the state button.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(dialog).getResultCode());
        shadowOf(places).receiveResult(dialogIntent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.placesActivityShowCase_stateActionButton));

        // After a manual refresh the loaded list must show the venue's count lowered to 2.
        places.findViewById(R.id.placesActivity_refreshPlaces).performClick();
        waitUntil(() -> place(LYCABETTUS) != null && place(LYCABETTUS).getFrinksCount() == 2);
    }

    @Test
    public void reserveTellsFarSwappedSameAndSoldOutApart() throws Exception {
        PlacesActivity places = openPlaces(37.9785, 23.7400, true);
        View card = openCard(places, BLUE_ANCHOR);
        // The first booking goes through row 1, the cocktail type.
        reserveButton(card, 1).performClick();
        waitUntil(() -> SavedData.getUser().getUnusedReservation() != null);
        // Discards the reservation dialog's intent so the next read sees only what the following
        // taps start.
        shadowOf(places).getNextStartedActivity();

        card = openCard(places, BLUE_ANCHOR);
        // Tapping the type already reserved opens the existing ticket instead of booking again.
        reserveButton(card, 1).performClick();
        assertEquals(TicketActivity.class.getName(), shadowOf(places).getNextStartedActivity().getComponent().getClassName());
        // A different type at the same venue asks to replace the current reservation.
        reserveButton(card, 0).performClick();
        assertEquals("You already have a reservation", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.title));
        assertEquals("Do you want to replace your current reservation with Harbour Gin & Tonic worth 9.5 € at Blue Anchor Bar?", promptMessage());
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        waitUntil(() -> HARBOUR_GIN.equals(SavedData.getUser().getUnusedReservation().getVieno_type().get_id()));
        // After the swap the venue still counts 4: the old vieno is returned as the new one is
        // taken.
        assertEquals(4, call("GET", "places/" + BLUE_ANCHOR, SavedData.getToken(), null).getAsJsonObject("result").getAsJsonObject("place").get("frinksCount").getAsInt());

        // Three bookings by separate new accounts take Lycabettus's remaining vienos; the card,
        // the list and the marker must then all show it sold out.
        for (int i = 0; i < 3; i++) {
            call("POST", "reservations", otherUser(), "{\"venueId\":\"" + LYCABETTUS + "\",\"vienoTypeId\":\"" + COCKTAIL + "\",\"vienoTypePrice\":8}");
        }
        card = openCard(places, LYCABETTUS);
        View soldOutCard = card;
        waitUntil(() -> {
            // Lays the card out on each poll so the recycler rows show the refreshed count.
            layout(soldOutCard);
            return text(vienoTypes(soldOutCard).getChildAt(0), R.id.vienoType_diamondImage).equals("0");
        });
        assertEquals(0, place(LYCABETTUS).getFrinksCount());
        assertEquals(PlaceMarkerTag.MARKER_TYPE.UNAVAILABLE, ((PlaceMarkerTag) marker(places, LYCABETTUS).getTag()).getMarker_type());
        reserveButton(card, 0).performClick();
        assertEquals("There are no more vienos at Lycabettus Terrace today.", promptMessage());
        navigationButton(card.findViewById(R.id.toolbar)).performClick();

        // After browsing to the far point, a venue there has its reserve button drawn in the
        // inactive colour, and tapping it explains that it is too far.
        browse(places, 40.6353, 22.9389);
        card = openCard(places, "5a3f00000000000000000004");
        assertEquals(places.getResources().getColor(R.color.app_inactive), ((ColorDrawable) reserveButton(card, 0).getBackground()).getColor());
        reserveButton(card, 0).performClick();
        assertEquals("This venue is too far away to reserve a vieno.", promptMessage());
    }

    @Test
    public void aVienoHadTodayLeadsToThankYouAndOneHadYesterdayAsksToWait() throws Exception {
        loggedInUser("Vera Venue");
        // A vieno completed today at one venue makes reserving at another lead straight to the
        // thank-you screen.
        complete(BLUE_ANCHOR, new Date());
        PlacesActivity places = openPlaces(37.9785, 23.7400, false);
        reserveButton(openCard(places, LYCABETTUS), 0).performClick();
        assertEquals(ThankYouActivity.class.getName(), shadowOf(places).getNextStartedActivity().getComponent().getClassName());

        loggedInUser("Vera Again");
        // A second new user completed at Blue Anchor 24 hours ago; reserving there again asks to
        // wait, and the message gives 6 days.
        complete(BLUE_ANCHOR, new Date(System.currentTimeMillis() - 24 * 3600 * 1000L));
        places = openPlaces(37.9785, 23.7400, false);
        reserveButton(openCard(places, BLUE_ANCHOR), 0).performClick();
        assertEquals("You can get a vieno here again in 6 days.", promptMessage());
    }

    // ---------------------------------------------------------------- the way there

    /** With a saved session (a new user's if signUp), the launcher leads to the places screen; the user lets it know the phone's position, and the map shows the venues near it. */
    PlacesActivity openPlaces(double lat, double lng, boolean signUp) throws Exception {
        return openPlacesScreen(lat, lng, signUp).get();
    }

    ActivityController<PlacesActivity> openPlacesScreen(double lat, double lng, boolean signUp) throws Exception {
        if (signUp) {
            loggedInUser("Vera Venue");
        }
        // A GPS fix at the given point, stamped with the current time, is simulated before the
        // screen starts.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        // Keeps the current list object; the wait below ends only once a different list has been
        // assigned.
        Object before = PlacesActivity.mPlacesList;
        ActivityController<PlacesActivity> screen = startFromLanding(null, PlacesActivity.class);
        PlacesActivity places = screen.get();
        ShadowActivity.PermissionsRequest asked = shadowOf(places).getLastRequestedPermission();
        // If the screen asked for permissions, they are granted to the app and reported back with
        // two 0 results, 0 being PERMISSION_GRANTED.
        if (asked != null) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
            places.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {0, 0});
        }
        waitUntil(() -> {
            // Each poll advances the main looper 600 ms so delayed main-thread work can run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            // Done when a new list has arrived and the map holds exactly one marker per place in
            // it.
            return PlacesActivity.mPlacesList != before && mapOf(places).getMarkers().size() == PlacesActivity.mPlacesList.size();
        });
        return screen;
    }

    /** Moves the map by hand to the point and waits for the venues found there. */
    static void browse(PlacesActivity places, double lat, double lng) {
        // performCameraGesture simulates the user moving the map, here to the point at zoom 13.
        mapOf(places).performCameraGesture(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 13));
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            // Done when the first loaded place lies within half a degree of latitude of the
            // target; for 40.6353 that means between 40.1353 and 41.1353.
            return PlacesActivity.mPlacesList.size() > 0 && Math.abs(PlacesActivity.mPlacesList.get(0).getLocation().getLat() - lat) < 0.5;
        });
    }

    /** A tap on the venue's info window on the map, then the card's tabs loaded. */
    static View openCard(PlacesActivity places, String venueId) {
        mapOf(places).performInfoWindowClick(marker(places, venueId));
        View card = places.findViewById(R.id.placesActivity_placeMainFragmentContainer);
        // The card is ready once its share button shows and, unless the venue is only a listing,
        // the vieno list adapter holds one item per vieno type of the place.
        waitUntil(() -> card.findViewById(R.id.floatingActionButton).getVisibility() == View.VISIBLE
                && (place(venueId).isOnlyListing() || vienoTypes(card).getAdapter().getItemCount() == place(venueId).getVieno_types().size()));
        // An explicit measure and layout gives the recycler its child rows, which the tests read
        // through getChildAt.
        layout(card);
        return card;
    }

    /** A notification about the venue tapped while the places screen is open: the screen it opens. */
    static PlaceInfoActivity openFromNotification(PlacesActivity places, String venueId) {
        // Builds the intent a notification tap sends to the landing screen, carrying the route and
        // venue id as NotificationDeepLinkData.
        Intent tap = new Intent(RuntimeEnvironment.getApplication(), LandingRegisterLoginActivity.class)
                .putExtra("opened_from_notification", "Live jazz tonight")
                .putExtra("notification_deep_link_data", new Gson().fromJson("{\"route\":\"venue\",\"venueId\":\"" + venueId + "\"}", NotificationDeepLinkData.class))
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Robolectric.buildActivity(LandingRegisterLoginActivity.class, tap).setup();
        // After the landing screen handles the tap, the venue screen's intent is read from the
        // places screen, which is what starts it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        PlaceInfoActivity venue = Robolectric.buildActivity(PlaceInfoActivity.class, shadowOf(places).getNextStartedActivity()).setup().get();
        // The venue screen is ready once its share button shows and its vieno list exists and has
        // at least one item.
        waitUntil(() -> venue.findViewById(R.id.floatingActionButton).getVisibility() == View.VISIBLE
                && vienoTypes(venue.getWindow().getDecorView()) != null && vienoTypes(venue.getWindow().getDecorView()).getAdapter().getItemCount() > 0);
        layout(venue.getWindow().getDecorView());
        return venue;
    }

    static Marker marker(PlacesActivity places, String venueId) {
        for (Marker marker : mapOf(places).getMarkers()) {
            // Markers are matched by the place id in their PlaceMarkerTag; a venue without a
            // marker fails the test.
            if (((PlaceMarkerTag) marker.getTag()).getPlaceLite().getId().equals(venueId)) {
                return marker;
            }
        }
        throw new AssertionError("no marker for " + venueId);
    }

    static PlaceLite place(String venueId) {
        for (PlaceLite place : PlacesActivity.mPlacesList) {
            if (place.getId().equals(venueId)) {
                return place;
            }
        }
        // Null when the place is not in the current list; callers poll until it appears.
        return null;
    }

    static GoogleMap mapOf(Activity activity) {
        return mapOf((MapView) activity.findViewById(R.id.map));
    }

    static GoogleMap mapOf(MapView view) {
        // getMapAsync delivers the map through a callback; idling the main looper runs it, so the
        // one-element array holds the map by the time it is returned.
        GoogleMap[] map = new GoogleMap[1];
        view.getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    static RecyclerView vienoTypes(View screen) {
        return screen.findViewById(R.id.barInfoVienoTypes_list);
    }

    static View reserveButton(View card, int position) {
        return vienoTypes(card).getChildAt(position).findViewById(R.id.vienoType_button);
    }

    static void layout(View view) {
        // Measures and lays out at a fixed 1080 by 1920, so rows, tabs and sheet views get sizes
        // and children.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    static View navigationButton(Toolbar toolbar) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        // The navigation button has no id here, so it is found through the toolbar's navigation
        // content description.
        toolbar.findViewsWithText(found, toolbar.getNavigationContentDescription(), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found.get(0);
    }

    static String promptMessage() {
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.message);
    }

    /** A vieno of the saved user at the venue, redeemed at the given time, as the ticket screen sends it. */
    static void complete(String venueId, Date time) throws Exception {
        // Books a cocktail at price 8 with the saved token, then completes it at the given time,
        // formatted in UTC with milliseconds and a trailing Z.
        JsonObject reservation = call("POST", "reservations", SavedData.getToken(), "{\"venueId\":\"" + venueId + "\",\"vienoTypeId\":\"" + COCKTAIL + "\",\"vienoTypePrice\":8}");
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        call("POST", "reservations/" + reservation.getAsJsonObject("result").getAsJsonObject("reservation").get("_id").getAsString() + "/complete",
                SavedData.getToken(), "{\"completionTime\":\"" + utc.format(time) + "\",\"canRedeem\":true}");
    }

    /** Another user of the stand-in server: the token of a new account. */
    static String otherUser() throws Exception {
        // A random fb id and a random email on each call make a new account every time.
        Request request = new Request.Builder().url("http://127.0.0.1:8089/clients/profile").header("X-Fb-Id", "fb-" + UUID.randomUUID())
                .post(RequestBody.create(MediaType.get("application/json"), "{\"name\":\"Other\",\"email\":\"" + UUID.randomUUID() + "@example.com\"}")).build();
        return new JsonParser().parse(new OkHttpClient().newCall(request).execute().body().string()).getAsJsonObject().get("token").getAsString();
    }

    /** A request to the stand-in server with the session token, off the app. */
    static JsonObject call(String method, String path, String token, String body) throws Exception {
        // A null body is used for GET; otherwise the JSON string is sent as application/json.
        Request request = new Request.Builder().url("http://127.0.0.1:8089/" + path).header("Authorization", "Bearer " + token)
                .method(method, body == null ? null : RequestBody.create(MediaType.get("application/json"), body)).build();
        // The whole reply is read as a string and parsed as a JSON object.
        String answer = new OkHttpClient().newCall(request).execute().body().string();
        return new JsonParser().parse(answer).getAsJsonObject();
    }
}
