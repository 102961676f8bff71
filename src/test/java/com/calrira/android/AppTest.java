package com.calrira.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrira.android.activities.LandingRegisterLoginActivity;
import com.calrira.android.activities.PlacesActivity;
import com.calrira.android.core.SavedData;
import com.calrira.android.models.User;
import com.calrira.android.server.API;
import com.calrira.android.server.ApiErrorResult;
import com.calrira.android.server.ApiResult;
import com.calrira.android.server.NetCallback;
import com.calrira.android.server.models.Client;
import com.calrira.android.server.models.ClientDetailsForSignInFacebook;
import com.facebook.FacebookSdk;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import retrofit2.Call;

import stubserver.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh stand-in server on the port that the api_base_url setting names.
 */
public abstract class AppTest {

    protected StandInServer server;
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /**
     * Robolectric answers a bind to Google's advertising-id service, which this host lacks, as
     * bound, and the Facebook SDK then waits for it for ever on a thread of its executor: it gets
     * threads of its own, so the waits don't use up the threads that AsyncTask shares.
     */
    private static final Executor FACEBOOK_EXECUTOR = Executors.newCachedThreadPool();

    @Before
    public void startServer() {
        FacebookSdk.setExecutor(FACEBOOK_EXECUTOR);
        server = StandInServer.start(8089);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Lets the main looper run until the condition holds, as network answers arrive. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The result, or the ApiErrorResult, that the call's NetCallback gets. */
    @SuppressWarnings("unchecked")
    protected static Object answer(Call<?> call) {
        Object[] answer = new Object[1];
        ((Call<Object>) call).enqueue(new NetCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                answer[0] = result;
            }

            @Override
            public void onApiError(ApiErrorResult error) {
                answer[0] = error;
            }
        });
        waitUntil(() -> answer[0] != null);
        return answer[0];
    }

    /** A verified user with a complete profile, signed in with Facebook and saved as the app's logins save it. */
    protected static User loggedInUser(String name) throws IOException {
        API.setFbId("fb-" + name);
        User user = savedSession(API.getApi(false).setProfile(new ClientDetailsForSignInFacebook(name, name.replace(' ', '.') + "@example.com", "05/20/1990", "female")).execute().body());
        API.setFbId(user.getUserId());
        return user;
    }

    /** Saves a sign-in answer of the stand-in server as the app's logins do: the token and the user with its client. */
    protected static User savedSession(ApiResult<Client> signedIn) {
        SavedData.setToken(signedIn.getToken());
        User user = new User();
        user.setUserId(signedIn.getResult().get_id());
        user.setClient(signedIn.getResult());
        SavedData.updateUser(user);
        return user;
    }

    protected static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The texts of the view and of all views inside it, a line each. */
    protected static String textsOf(View view) {
        StringBuilder texts = new StringBuilder();
        if (view instanceof TextView) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(textsOf(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }

    /** The screen that the given one started next, which must be of the expected class, set up. */
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** Starts the landing screen with the launch intent, then the screen of the given class that it starts. */
    protected <T extends Activity> ActivityController<T> startFromLanding(Intent launch, Class<T> screen) {
        ActivityController<LandingRegisterLoginActivity> controller = Robolectric.buildActivity(LandingRegisterLoginActivity.class, launch).setup();
        opened.add(controller);
        Activity landing = controller.get();
        Intent started = null;
        for (Intent next = shadowOf(landing).getNextStartedActivity(); next != null; next = shadowOf(landing).getNextStartedActivity()) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                started = next;
            }
        }
        assertNotNull(screen.getSimpleName() + " was not started", started);
        ActivityController<T> shown = Robolectric.buildActivity(screen, started).setup();
        opened.add(shown);
        return shown;
    }

    /**
     * Closes the screens that startFromLanding opened and forgets what the app keeps in static
     * fields (saved data, venues, the event bus), which outlive a test in the shared sandbox.
     */
    @After
    public void closeScreensAndForgetAppState() throws Exception {
        for (ActivityController<?> controller : opened) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        SavedData.clearUser();
        for (Field field : SavedData.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                field.setAccessible(true);
                field.set(null, field.getType() == long.class ? (Object) (long) -1 : null);
            }
        }
        PlacesActivity.mPlacesList.clear();
        PlacesActivity.userLocationDiffFromSearchedLocation = 0f;
        Field currentLocation = PlacesActivity.class.getDeclaredField("mCurrentLocation");
        currentLocation.setAccessible(true);
        currentLocation.set(null, null);
        API.setFbId(null);
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /** Restarts the stand-in server on a copy of its seed whose config has the given value. */
    protected void restartServer(String configKey, int value) throws IOException {
        restartServer(seed -> seed.getAsJsonObject("config").addProperty(configKey, value));
    }

    /** Restarts the stand-in server on a copy of its seed with the given change. */
    protected void restartServer(Consumer<JsonObject> change) throws IOException {
        JsonObject seed = new JsonParser().parse(new String(Files.readAllBytes(Paths.get("stubs/stubserver/seed.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        change.accept(seed);
        Path copy = Files.createTempFile("seed", ".json");
        Files.write(copy, seed.toString().getBytes(StandardCharsets.UTF_8));
        server.stop();
        System.setProperty("stubserver.seed", copy.toString());
        try {
            server = StandInServer.start(8089);
        } finally {
            System.clearProperty("stubserver.seed");
        }
    }

    /** The venue of the seed with the given id. */
    protected static JsonObject venue(JsonObject seed, String id) {
        for (JsonElement venue : seed.getAsJsonArray("venues")) {
            if (venue.getAsJsonObject().get("_id").getAsString().equals(id)) {
                return venue.getAsJsonObject();
            }
        }
        throw new AssertionError(id);
    }
}
