/*
 * Drives the places screen's side drawer in a Robolectric sandbox, each test first saving a
 * signed-in user and reaching places through startFromLanding. The drawer is opened by clicking
 * the menu action, then settled by advancing the main looper and the drawer's scroll, because its
 * slide is animated. The open helper chains openDrawer, an item click and next, which asserts the
 * started class and sets that screen up. The tests cover the header and each item's screen, the
 * news badge raised by a push, the past visits list with its survey and photos, the FAQ and
 * onboarding screens, and live chat with its overlay permission.
 */
package com.calrira.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrira.android.activities.CalriraNewsActivity;
import com.calrira.android.activities.FAQActivity;
import com.calrira.android.activities.MyFrinksActivity;
import com.calrira.android.activities.OnBoardingActivity;
import com.calrira.android.activities.PlacesActivity;
import com.calrira.android.activities.UserProfileActivity;
import com.calrira.android.core.MyFirebaseMessagingService;
import com.calrira.android.core.SavedData;
import com.calrira.android.fragments.SurveyDialogsFragment;
import com.calrira.android.models.User;
import com.calrira.android.server.API;
import com.calrira.android.server.models.Client;
import com.calrira.android.server.models.ReservationRequest;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zopim.android.sdk.prechat.ZopimChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest extends AppTest {

    @Test
    public void drawerShowsTheUserAndOpensEachScreen() throws Exception {
        loggedInUser("Drawer User");
        // A null launch intent is enough, since the saved session makes the landing screen go on
        // to places.
        PlacesActivity places = startFromLanding(null, PlacesActivity.class).get();
        assertEquals("Drawer User", ((TextView) places.findViewById(R.id.navigation_header_username)).getText().toString());
        assertEquals(View.GONE, places.findViewById(R.id.badger).getVisibility());
        DrawerLayout drawer = openDrawer(places);
        assertTrue(drawer.isDrawerOpen(Gravity.RIGHT));
        // With the drawer open, back must close the drawer and not finish the screen; settle is
        // needed because the close slides.
        places.onBackPressed();
        assertFalse(settle(drawer).isDrawerOpen(Gravity.RIGHT));
        assertFalse(places.isFinishing());
        openDrawer(places);
        // Parallel arrays: clicking items[i] must start screens[i] with a "from" extra of
        // "drawer". Each getNextStartedActivity call takes one intent off the queue, so each pass
        // sees only the intent of its own click.
        int[] items = {R.id.navigationItem_profile, R.id.navigationItem_myFrinks, R.id.navigationItem_howItWorks, R.id.navigationItem_faq, R.id.navigationItem_lastNews};
        Class<?>[] screens = {UserProfileActivity.class, MyFrinksActivity.class, OnBoardingActivity.class, FAQActivity.class, CalriraNewsActivity.class};
        for (int i = 0; i < items.length; i++) {
            places.findViewById(items[i]).performClick();
            Intent started = shadowOf(places).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            assertEquals("drawer", started.getStringExtra("from"));
        }
    }

    @Test
    public void newsPushLightsTheBadgeUntilTheLatestNewsAreRead() throws Exception {
        loggedInUser("News User");
        PlacesActivity places = startFromLanding(null, PlacesActivity.class).get();
        Bundle push = new Bundle();
        push.putString("message", "Read our news");
        push.putString("action", "latest_news");
        // The push reaches the running screen without a restart, since the badge checks follow at
        // once. Only the action value "latest_news" ties it to the news item's badge.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(push));
        View newsBadge = places.findViewById(R.id.navigationItem_lastNews).findViewById(R.id.navigationViewListItem_badge);
        assertEquals(View.VISIBLE, places.findViewById(R.id.badger).getVisibility());
        assertEquals(View.VISIBLE, newsBadge.getVisibility());
        // A second places screen also shows the badge, so the flag lives beyond the screen that
        // got the push.
        assertEquals(View.VISIBLE, startFromLanding(null, PlacesActivity.class).get().findViewById(R.id.badger).getVisibility());
        // As in a new process, the flags are read again from the saved preferences.
        ReflectionHelpers.setStaticField(SavedData.class, "notifications", null);
        // Opening the news item must clear the flag in memory and in the preferences file, which
        // is read back from disk.
        CalriraNewsActivity news = open(places, R.id.navigationItem_lastNews, CalriraNewsActivity.class);
        assertEquals(Collections.emptySet(), prefsOnDisk().getStringSet("notification", null));
        assertEquals(View.GONE, places.findViewById(R.id.badger).getVisibility());
        assertEquals(View.GONE, newsBadge.getVisibility());
        RecyclerView list = (RecyclerView) news.findViewById(R.id.news_recyclerview);
        // The list fills from a network answer, so the test waits for the seed's three news items
        // before reading the first title.
        waitUntil(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("Now in Dubai", ((TextView) list.getChildAt(0).findViewById(R.id.newsListItem_title)).getText().toString());
        assertEquals(View.GONE, startFromLanding(null, PlacesActivity.class).get().findViewById(R.id.badger).getVisibility());
    }

    /** The app's preferences as a new process loads them from the file. */
    private static SharedPreferences prefsOnDisk() throws Exception {
        // Pending apply() writes are flushed first. A new SharedPreferencesImpl is then built
        // straight on the file, so the context's cached instance is bypassed and the values come
        // only from what was written to disk.
        ReflectionHelpers.callStaticMethod(Class.forName("android.app.QueuedWork"), "waitToFinish");
        File file = new File(RuntimeEnvironment.getApplication().getDataDir(), "shared_prefs/calrira_prefs.xml");
        return ReflectionHelpers.callConstructor(Class.forName("android.app.SharedPreferencesImpl").asSubclass(SharedPreferences.class),
                ReflectionHelpers.ClassParameter.from(File.class, file), ReflectionHelpers.ClassParameter.from(int.class, Context.MODE_PRIVATE));
    }

    @Test
    public void myVienosListsTheCompletionsAndAnswersAPendingSurvey() throws Exception {
        loggedInUser("Vieno User");
        // A reservation is made and completed through the API with canRedeem set, so the user has
        // exactly one past visit when My vienos opens.
        String reservationId = API.getApi(false).setReservation(new ReservationRequest("5a3f00000000000000000001", "5a2f00000000000000000001", 8)).execute().body().getResult().getReservation().get_id();
        JsonObject completion = new JsonObject();
        completion.addProperty("canRedeem", true);
        API.getApi(false).setComplete(reservationId, completion).execute();
        MyFrinksActivity myFrinks = open(startFromLanding(null, PlacesActivity.class).get(), R.id.navigationItem_myFrinks, MyFrinksActivity.class);
        RecyclerView list = (RecyclerView) myFrinks.findViewById(R.id.myFrinks_list);
        // The row and the count text both come from network answers, so the wait covers both
        // before either is read.
        waitUntil(() -> list.getChildCount() == 1 && ((TextView) myFrinks.findViewById(R.id.userProfile_userFrinksCount)).getText().length() > 0);
        assertEquals("Blue Anchor Bar", ((TextView) list.getChildAt(0).findViewById(R.id.myFrinksListItem_placeName)).getText().toString());
        assertEquals("1 vienos", ((TextView) myFrinks.findViewById(R.id.userProfile_userFrinksCount)).getText().toString());
        assertEquals("1 venues", ((TextView) myFrinks.findViewById(R.id.userProfile_userPlacesCount)).getText().toString());
        View surveyButton = list.getChildAt(0).findViewById(R.id.myFrinksListItem_pendingSurveyBtn);
        assertEquals(View.VISIBLE, surveyButton.getVisibility());
        // The pending survey button opens a SurveyDialogsFragment, which is polled for because it
        // appears asynchronously.
        surveyButton.performClick();
        waitUntil(() -> surveyOf(myFrinks) != null);
        SurveyDialogsFragment survey = surveyOf(myFrinks);
        // The answers go to questions 0 and 1 in order. After the last one, the thank-you toast
        // and the hidden button show that the survey was sent and the row was refreshed.
        survey.onQuestionAnswered("5", 0);
        survey.onQuestionAnswered("Yes", 1);
        waitUntil(() -> myFrinks.getString(R.string.surveys_thank_you).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.myFrinksListItem_pendingSurveyBtn).getVisibility());
    }

    @Test
    public void aPastVienoRowBoundToAVenueWithoutPhotosShowsNoOtherVenuesPhoto() throws Exception {
        // The server restarts on a seed where that venue has an empty photos array. The other
        // visited venue keeps its photos.
        restartServer(seed -> venue(seed, VenueTest.LYCABETTUS).add("photos", new JsonArray()));
        loggedInUser("Vieno User");
        // Completions two days and one day old give two rows, but the test does not rely on their
        // order.
        VenueTest.complete(VenueTest.BLUE_ANCHOR, new Date(System.currentTimeMillis() - 2 * 24 * 3600 * 1000L));
        VenueTest.complete(VenueTest.LYCABETTUS, new Date(System.currentTimeMillis() - 24 * 3600 * 1000L));
        MyFrinksActivity myFrinks = open(startFromLanding(null, PlacesActivity.class).get(), R.id.navigationItem_myFrinks, MyFrinksActivity.class);
        RecyclerView list = (RecyclerView) myFrinks.findViewById(R.id.myFrinks_list);
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        RecyclerView.Adapter<RecyclerView.ViewHolder> rows = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        // One holder is bound by hand to both positions, the way a recycled row would be, so a
        // photo left over from the previous binding would show up.
        RecyclerView.ViewHolder row = rows.createViewHolder(list, rows.getItemViewType(0));
        ImageView photo = row.itemView.findViewById(R.id.myFrinksListItem_placeImage);
        rows.onBindViewHolder(row, 0);
        // The first binding only reads which row is which. For example, if position 0 shows "Blue
        // Anchor Bar", withPhotos is 0 and 1 - withPhotos is 1, the photoless row.
        int withPhotos = ((TextView) row.itemView.findViewById(R.id.myFrinksListItem_placeName)).getText().toString().equals("Blue Anchor Bar") ? 0 : 1;
        rows.onBindViewHolder(row, withPhotos);
        // The photo loads asynchronously, so the test waits for it before rebinding the same
        // holder to the photoless venue, which must leave the image empty.
        waitUntil(() -> photo.getDrawable() != null);
        rows.onBindViewHolder(row, 1 - withPhotos);
        assertNull(photo.getDrawable());
    }

    @Test
    public void faqShowsTheQuestionsAndHowItWorksOpensTheOnboarding() throws Exception {
        loggedInUser("Faq User");
        PlacesActivity places = startFromLanding(null, PlacesActivity.class).get();
        FAQActivity faq = open(places, R.id.navigationItem_faq, FAQActivity.class);
        // textsOf gathers every text in the window, so the question is found wherever the layout
        // puts it.
        assertTrue(textsOf(faq.getWindow().getDecorView()).contains(faq.getString(R.string.faq_question_1)));
        OnBoardingActivity onBoarding = open(places, R.id.navigationItem_howItWorks, OnBoardingActivity.class);
        assertFalse(onBoarding.isFinishing());
    }

    @Test
    public void liveChatAsksForTheOverlayPermissionThenOpensTheChatWithTheUser() throws Exception {
        loggedInUser("Chat User");
        PlacesActivity places = startFromLanding(null, PlacesActivity.class).get();
        // Without the overlay permission, the live chat item must first send the user to the
        // system's overlay-permission settings.
        ShadowSettings.setCanDrawOverlays(false);
        places.findViewById(R.id.navigationItem_livechat).performClick();
        Intent settings = shadowOf(places).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        // Result code 0, the value of RESULT_CANCELED, stands for a refusal. Draining the queue
        // then checks that no second permission request follows.
        shadowOf(places).receiveResult(settings, 0, null);
        for (Intent next = shadowOf(places).getNextStartedActivity(); next != null; next = shadowOf(places).getNextStartedActivity()) {
            assertNotEquals("declining leaves the user on the places screen", Settings.ACTION_MANAGE_OVERLAY_PERMISSION, next.getAction());
        }
        ShadowSettings.setCanDrawOverlays(true);
        places.findViewById(R.id.navigationItem_livechat).performClick();
        Intent chat = shadowOf(places).getNextStartedActivity();
        assertEquals(ZopimChatActivity.class.getName(), chat.getComponent().getClassName());
        ZopimChatActivity chatScreen = Robolectric.buildActivity(ZopimChatActivity.class, chat).setup().get();
        // The chat screen is set up from the started intent, and the user's name must appear among
        // its texts.
        assertTrue(textsOf(chatScreen.getWindow().getDecorView()).contains("Chat User"));
    }

    @Test
    public void aSavedUserWithoutDetailsLogsInAndOpensTheChat() throws Exception {
        User user = loggedInUser("Chat User");
        user.setClient(withoutDetails(user.getClient()));
        SavedData.updateUser(user);
        PlacesActivity places = startFromLanding(null, PlacesActivity.class).get();
        // Starting places with a user lacking details makes the app fetch and save them again; the
        // test waits for that.
        waitUntil(() -> SavedData.getUser().getClient().getDetails() != null);
        // The details are removed again after the reload, so the chat click meets a user without
        // details and must still open the chat.
        SavedData.getUser().setClient(withoutDetails(SavedData.getUser().getClient()));
        ShadowSettings.setCanDrawOverlays(true);
        places.findViewById(R.id.navigationItem_livechat).performClick();
        assertEquals(ZopimChatActivity.class.getName(), shadowOf(places).getNextStartedActivity().getComponent().getClassName());
    }

    private static Client withoutDetails(Client client) {
        // Round trip through a Gson tree: the "details" member is removed and a new Client is
        // parsed, leaving the argument unchanged.
        JsonObject json = new Gson().toJsonTree(client).getAsJsonObject();
        json.remove("details");
        return new Gson().fromJson(json, Client.class);
    }

    private static SurveyDialogsFragment surveyOf(MyFrinksActivity myFrinks) {
        // Returns the first survey fragment, or null while none is attached yet, which lets it
        // serve as a waiting condition.
        for (android.support.v4.app.Fragment fragment : myFrinks.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SurveyDialogsFragment) return (SurveyDialogsFragment) fragment;
        }
        return null;
    }

    /** Starts the app from the landing screen, which goes on to the places screen with the saved session. */
    static DrawerLayout openDrawer(PlacesActivity places) {
        // The menu action toggles the drawer. The slide only completes once settle runs it.
        places.findViewById(R.id.action_menu).performClick();
        return settle((DrawerLayout) places.findViewById(R.id.drawerlayout));
    }

    /** Runs the drawer's slide to its end, as drawing frames would. */
    static DrawerLayout settle(DrawerLayout drawer) {
        // Idling one second runs the posted animation callbacks. computeScroll then steps the
        // slide as drawing would, and a final idle runs anything that step posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
        return drawer;
    }

    /** Opens a drawer item and starts the screen it asks for. */
    static <T extends android.app.Activity> T open(PlacesActivity places, int item, Class<T> screen) {
        // The drawer is opened first so the item is clicked in its visible state. next then
        // consumes the started intent and sets up the screen.
        openDrawer(places);
        places.findViewById(item).performClick();
        return next(places, screen);
    }
}
