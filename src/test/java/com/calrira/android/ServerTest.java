package com.calrira.android;

import com.calrira.android.core.SavedData;
import com.calrira.android.server.API;
import com.calrira.android.server.ApiErrorResult;
import com.calrira.android.server.ApiResult;
import com.calrira.android.server.models.Client;
import com.calrira.android.server.models.ClientDetailsForSignInEmail;
import com.calrira.android.server.models.PlaceLite;
import com.calrira.android.server.models.PlaceVienoType;
import com.calrira.android.server.models.PlacesResult;
import com.calrira.android.server.models.Reservation;
import com.calrira.android.server.models.ReservationRequest;
import com.calrira.android.server.models.ReservationResult;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class ServerTest extends AppTest {

    @Test
    @SuppressWarnings("unchecked")
    public void signUpLogInSearchNearAPointAndReserve() {
        ApiResult<Client> signedUp = (ApiResult<Client>) answer(API.getApi(false).signup(
                new ClientDetailsForSignInEmail("tester01", "tester01@example.com", "07/03/1990", "male", "secret1")));
        assertFalse(signedUp.getResult().getVerified());
        assertEquals("2", signedUp.getResult().getDetails().getSex());

        JsonObject login = new JsonObject();
        login.addProperty("usernameOrEmail", "tester01@example.com");
        login.addProperty("password", "secret2");
        assertEquals("Wrong username, email or password.", ((ApiErrorResult) answer(API.getApi(false).login(login))).getError());
        login.addProperty("password", "secret1");
        ApiResult<Client> loggedIn = (ApiResult<Client>) answer(API.getApi(false).login(login));
        assertEquals(signedUp.getResult().get_id(), loggedIn.getResult().get_id());
        SavedData.setToken(loggedIn.getToken());
        API.setFbId(loggedIn.getResult().get_id());

        Map<String, String> athens = new HashMap<>();
        athens.put("lat", "37.9779");
        athens.put("lng", "23.7412");
        PlacesResult places = ((ApiResult<PlacesResult>) answer(API.getApi(false).getPlaces(athens, 50000.0, 0, 0, "-1", new ArrayList<>(), true))).getResult();
        List<String> names = new ArrayList<>();
        for (PlaceLite place : places.getPlaces()) names.add(place.getName());
        assertEquals("[Blue Anchor Bar, Lycabettus Terrace, Psirri Corner]", names.toString());
        assertEquals("gr", places.getCountry());

        PlaceLite nearest = places.getPlaces().get(0);
        PlaceVienoType type = nearest.getVieno_types().get(1);
        Reservation reservation = ((ApiResult<ReservationResult>) answer(API.getApi(false).setReservation(
                new ReservationRequest(nearest.getId(), type.get_id(), type.getPrice())))).getResult().getReservation();
        assertEquals(nearest.getId(), reservation.getVenue().get_id());
        assertEquals(type.get_id(), reservation.getVieno_type().get_id());
        assertFalse(reservation.getUnreserved());
    }
}
