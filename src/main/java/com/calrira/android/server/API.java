/*
 * Builds and caches one Retrofit service per backend and adds the headers that the app's server
 * expects. init must run first, because every getter builds its base URL from a string resource
 * read through the stored context. The two interfaces for the app's server share the session
 * interceptor, while geocoding requests go out without it. Header values come from static fields
 * and SavedData at the moment each request is sent, so a token or user id set after a service was
 * built still applies.
 */
package com.calrira.android.server;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.calrira.android.R;
import com.calrira.android.core.Defaults;
import com.calrira.android.core.SavedData;
import com.calrira.android.eventbus.ApiLoadingStart;
import com.calrira.android.server.models.Client;
import com.calrira.android.server.models.ClientDetailsForSignInEmail;
import com.calrira.android.server.models.ClientDetailsForSignInFacebook;
import com.calrira.android.server.models.Filter;
import com.calrira.android.server.models.GCMRegistration;
import com.calrira.android.server.models.NewsResult;
import com.calrira.android.server.models.PlaceInformationResult;
import com.calrira.android.server.models.PlaceResult;
import com.calrira.android.server.models.PlacesAnnouncementsResult;
import com.calrira.android.server.models.PlacesResult;
import com.calrira.android.server.models.PreviousFrinksResult;
import com.calrira.android.server.models.Report;
import com.calrira.android.server.models.ReportResult;
import com.calrira.android.server.models.ReservationRequest;
import com.calrira.android.server.models.ReservationResult;
import com.calrira.android.server.models.State;
import com.calrira.android.server.models.Stats;
import com.calrira.android.server.models.SurveyResult;
import com.calrira.android.server.models.UsernameCheck;
import com.calrira.android.server.models.VenueVienosAmountResult;
import com.calrira.android.server.models.VienoTypeResult;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * The app's server, the push registration and the geocoding service, reached through Retrofit.
 * The base URLs are the settings api_base_url and google_maps_base_url. Requests to the app's
 * server carry the session token, the user id set with setFbId and the id checksum kept by
 * SavedData. Callbacks arrive on the main thread.
 */
public class API {

    /**
     * Application context used to read the base URLs; set once by init.
     */
    private static Context context;
    /**
     * versionCode from the package info, sent as X-App-Version; stays 0 if the package lookup
     * fails.
     */
    private static int appVersion;
    private static String fbId;
    /**
     * Each service is created on first use and reused afterwards.
     */
    private static Service api;
    private static GCMService gcmApi;
    private static GoogleMapsService googleMapsApi;

    /**
     * Paths carry no leading slash, so Retrofit resolves them relative to the base URL's path
     * rather than to its host root.
     */
    public interface Service {

        @POST("clients/login")
        Call<ApiResult<Client>> login(@Body JsonObject usernameOrEmailAndPassword);

        @POST("clients/signup")
        Call<ApiResult<Client>> signup(@Body ClientDetailsForSignInEmail details);

        @POST("clients/profile")
        Call<ApiResult<Client>> setProfile(@Body ClientDetailsForSignInFacebook details);

        @GET("clients/username/{username}")
        Call<ApiResult<UsernameCheck>> usernameCheck(@Path("username") String username);

        @PUT("clients/name")
        Call<ApiResult<Client>> setName(@Body JsonObject name);

        @PUT("clients/username")
        Call<ApiResult<Client>> setUsername(@Body JsonObject username);

        @PUT("clients/password")
        Call<ApiResult<Object>> setPassword(@Body JsonObject password);

        /**
         * details holds email, birthday ("dd/mm/yyyy") and gender ("male" or "female").
         */
        @PUT("clients/details")
        Call<ApiResult<Client>> completeProfile(@Body JsonObject details);

        @POST("clients/password/forgot")
        Call<ApiResult<Object>> forgotPassword(@Body JsonObject email);

        @GET("clients/state")
        Call<ApiResult<State>> getState();

        @GET("clients/stats")
        Call<ApiResult<Stats>> getStats();

        /**
         * offset and limit page through the list, as they also do for getNews.
         */
        @GET("clients/frinks")
        Call<ApiResult<PreviousFrinksResult>> getFrinks(@Query("offset") int offset, @Query("limit") int limit);

        @PUT("clients/location")
        Call<ApiResult<retrofit2.Response>> updateLastKnownLocation(@Body JsonObject location);

        /**
         * location holds lat and lng; distance and lastId are the distance in km and the id of the
         * last place of the previous page (0 and "-1" for the first page).
         */
        @GET("places")
        Call<ApiResult<PlacesResult>> getPlaces(@QueryMap Map<String, String> location, @Query("radius") double radius,
                                                @Query("page") int page, @Query("distance") float distance,
                                                @Query("lastId") String lastId, @Query("filters") List<String> filters,
                                                @Query("locationFound") Boolean locationFound);

        /**
         * getPlace, getVienosAmount and getPlaceInformation all put the place id in the path
         * segment.
         */
        @GET("places/{id}")
        Call<ApiResult<PlaceResult>> getPlace(@Path("id") String placeId);

        @GET("places/{id}/vienos")
        Call<ApiResult<VenueVienosAmountResult>> getVienosAmount(@Path("id") String placeId);

        @GET("places/{id}/information")
        Call<ApiResult<PlaceInformationResult>> getPlaceInformation(@Path("id") String placeId);

        @POST("places/{id}/listing")
        Call<ApiResult<Object>> requestListing(@Path("id") String placeId);

        /**
         * location holds lat and lng of the searched point.
         */
        @GET("announcements")
        Call<ApiResult<PlacesAnnouncementsResult>> getAnnouncements(@QueryMap Map<String, String> location, @Query("country") String country);

        @GET("filters")
        Call<ApiResult<List<Filter>>> getFilters(@Query("country") String country);

        @GET("vieno_types/{id}")
        Call<ApiResult<VienoTypeResult>> getVienoType(@Path("id") String vienoTypeId);

        /**
         * The ReservationRequest is written as the JSON body by the Gson converter.
         */
        @POST("reservations")
        Call<ApiResult<ReservationResult>> setReservation(@Body ReservationRequest reservation);

        /**
         * This call and setComplete return the raw ResponseBody, not an ApiResult, so no result
         * object is parsed from the answer.
         */
        @DELETE("reservations/{id}")
        Call<ResponseBody> deleteReservation(@Path("id") String reservationId);

        @POST("reservations/{id}/complete")
        Call<ResponseBody> setComplete(@Path("id") String reservationId, @Body JsonObject completion);

        @GET("completions/{id}/survey")
        Call<ApiResult<SurveyResult>> getSurveyForCompletion(@Path("id") String completionId);

        @POST("surveys/{id}/answers")
        Call<ApiResult<Object>> answerSurvey(@Path("id") String surveyId, @Body JsonObject answers);

        @POST("reports")
        Call<ApiResult<ReportResult>> reportProblem(@Body Report report);

        @GET("news")
        Call<ApiResult<NewsResult>> getNews(@Query("offset") int offset, @Query("limit") int limit);
    }

    /**
     * Holds the push registration call on its own Retrofit instance, with the same base URL and
     * session headers as Service.
     */
    public interface GCMService {

        @POST("clients/registration")
        Call<ResponseBody> sendRegistrationID(@Body GCMRegistration registration);
    }

    /**
     * Built without the session interceptor, so no token or ids are sent to the geocoding host.
     */
    public interface GoogleMapsService {

        /**
         * latlng is "latitude,longitude".
         */
        @GET("maps/api/geocode/json")
        Call<GoogleGeocodingResult> geocodeJson(@Query("latlng") String latlng);
    }

    /**
     * Called by the Application before any request: the settings are read through its context.
     */
    public static void init(Context applicationContext) {
        // getApplicationContext keeps the static field on the application rather than on whatever
        // context the caller passed, such as an activity.
        context = applicationContext.getApplicationContext();
        try {
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {
            // keeps version 0
        }
    }

    /**
     * The user id sent with every request to the app's server: the Facebook id before the first
     * Facebook sign-in answer, the server id of the user afterwards.
     */
    public static void setFbId(String id) {
        // Read by addSessionHeaders on each request; while null, the X-Fb-Id header is left off.
        fbId = id;
    }

    /**
     * showLoading posts ApiLoadingStart, so the open screen shows its loading indicator until the
     * callback posts ApiLoadingEnd. Callers that show their own waiting dialog, or run in the
     * background, pass false.
     */
    public static Service getApi(boolean showLoading) {
        // Built once; a call with false for background work still creates it when needed.
        if (api == null) {
            api = retrofit(R.string.api_base_url, true).create(Service.class);
        }
        // Posted on every call with true, before the caller enqueues, whether the service is new
        // or cached, so each such call needs its matching end event.
        if (showLoading) {
            EventBus.getDefault().post(new ApiLoadingStart());
        }
        return api;
    }

    public static GCMService getGCMApi() {
        if (gcmApi == null) {
            gcmApi = retrofit(R.string.api_base_url, true).create(GCMService.class);
        }
        return gcmApi;
    }

    public static GoogleMapsService getGoogleMapsApi() {
        if (googleMapsApi == null) {
            googleMapsApi = retrofit(R.string.google_maps_base_url, false).create(GoogleMapsService.class);
        }
        return googleMapsApi;
    }

    private static Retrofit retrofit(int baseUrl, boolean withSession) {
        // Timeouts come from Defaults for all three services; a connect or read that runs past
        // them fails the call.
        OkHttpClient.Builder client = new OkHttpClient.Builder()
                .connectTimeout(Defaults.CONNECT_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
                .readTimeout(Defaults.READ_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
        if (withSession) {
            // Runs on every request of this client before it is sent.
            client.addInterceptor(API::addSessionHeaders);
        }
        // callbackExecutor posts each callback to a Handler on the main looper; Retrofit accepts
        // the base URL only if it ends in a slash.
        return new Retrofit.Builder()
                .baseUrl(context.getString(baseUrl))
                .client(client.build())
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder()
                        // The answer to updateLastKnownLocation is read by nobody and a Response is
                        // no JSON type: its result stays null.
                        .registerTypeAdapter(retrofit2.Response.class, (JsonDeserializer<retrofit2.Response>) (json, typeOfT, jsonContext) -> null)
                        .create()))
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
    }

    private static okhttp3.Response addSessionHeaders(Interceptor.Chain chain) throws IOException {
        // X-App-Version and X-Id-Checksum go on every request; header() replaces a header of the
        // same name rather than adding a second one.
        Request.Builder request = chain.request().newBuilder()
                .header("X-App-Version", String.valueOf(appVersion))
                .header("X-Id-Checksum", SavedData.getIdChecksum());
        // Read per request, so a token saved after sign-in applies without rebuilding the client;
        // with no token the Authorization header is left off.
        String token = SavedData.getToken();
        if (token != null) {
            request.header("Authorization", "Bearer " + token);
        }
        if (fbId != null) {
            request.header("X-Fb-Id", fbId);
        }
        // Passes the rewritten request down the chain and returns its response unchanged.
        return chain.proceed(request.build());
    }
}
