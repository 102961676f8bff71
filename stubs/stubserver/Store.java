// Stand-in for the app's own server: the in-memory data and rules behind StandInServer.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Stand-in for the app's server (part of the stand-in server, see StandInServer): everything it
 * knows, in memory. Venues, vieno types, filters, news and surveys come from the seed file;
 * accounts, sessions, reservations, completions, survey answers, reports, listing requests and
 * push registrations come from the requests. Each answer is computed from both.
 */
class Store {

    /** An answer the app shows as an error: HTTP status and message. */
    static class ApiError extends RuntimeException {
        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    static class Account {
        String id;
        String username = "";
        String email = "";
        String password;
        String facebookId;
        String provider;
        String name = "";
        String birthday = "";
        String sex = "";
        boolean verified;
        String registrationId;
        Date createdOn = new Date();
        String country;
        Double lat;
        Double lng;
    }

    static class Reservation {
        String id;
        String displayId;
        Account client;
        JsonObject venue;
        String vienoTypeId;
        double price;
        Date createdOn = new Date();
        Date validUntil;
        boolean unreserved;
        Completion completion;
    }

    static class Completion {
        String id;
        Reservation reservation;
        Date createdOn;
        JsonArray answers;
    }

    private final SecureRandom random = new SecureRandom();
    private long idCount;
    private final JsonObject config;
    private final JsonObject countries;
    private final Map<String, JsonObject> venues = new LinkedHashMap<>();
    private final Map<String, JsonObject> vienoTypes = new HashMap<>();
    private final JsonArray filters;
    private final JsonArray news;
    private final JsonArray surveys;
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Account> sessions = new HashMap<>();
    private final Map<String, Account> verificationCodes = new HashMap<>();
    private final Map<String, Reservation> reservations = new LinkedHashMap<>();
    private final List<Completion> completions = new ArrayList<>();
    private final List<JsonObject> reports = new ArrayList<>();
    private final Map<String, Set<String>> listingRequests = new HashMap<>();

    Store(JsonObject seed) {
        config = seed.getAsJsonObject("config");
        countries = seed.getAsJsonObject("countries");
        for (JsonElement venue : seed.getAsJsonArray("venues")) {
            venues.put(str(venue.getAsJsonObject(), "_id"), venue.getAsJsonObject());
        }
        for (JsonElement type : seed.getAsJsonArray("vienoTypes")) {
            vienoTypes.put(str(type.getAsJsonObject(), "_id"), type.getAsJsonObject());
        }
        filters = seed.getAsJsonArray("filters");
        news = seed.getAsJsonArray("news");
        surveys = seed.getAsJsonArray("surveys");
    }

    // ---------------------------------------------------------------- accounts and sessions

    Account session(String token) {
        Account account = token == null ? null : sessions.get(token);
        if (account == null) {
            throw new ApiError(401, "Your session has expired. Please log in again.");
        }
        return account;
    }

    String newSession(Account account) {
        String token = hex(16);
        sessions.put(token, account);
        return token;
    }

    Account signup(JsonObject body) {
        String username = str(body, "username").trim();
        String email = str(body, "email").trim();
        if (username.isEmpty() || str(body, "password").isEmpty()) {
            throw new ApiError(400, "Username and password are required.");
        }
        if (byUsername(username) != null) {
            throw new ApiError(409, "This username already exists.");
        }
        if (byEmail(email) != null) {
            throw new ApiError(409, "An account with this email already exists.");
        }
        Account account = newAccount("email");
        account.username = username;
        account.email = email;
        account.password = str(body, "password");
        account.birthday = str(body, "birthday");
        account.sex = sexCode(str(body, "gender"));
        // without an email there is nothing to verify: completing the profile asks for one
        account.verified = email.isEmpty();
        if (!email.isEmpty()) {
            String code = hex(8);
            verificationCodes.put(code, account);
            System.out.println("stand-in server: verification mail to " + email + ": GET /clients/verify?code=" + code);
        }
        return account;
    }

    boolean verify(String code) {
        Account account = verificationCodes.remove(code);
        if (account != null) {
            account.verified = true;
        }
        return account != null;
    }

    /** The code of the verification link mailed to email and not yet opened, or null. */
    String verificationCode(String email) {
        for (Map.Entry<String, Account> e : verificationCodes.entrySet()) {
            if (e.getValue().email.equalsIgnoreCase(email)) {
                return e.getKey();
            }
        }
        return null;
    }

    Account login(JsonObject body) {
        String user = str(body, "usernameOrEmail").trim();
        Account account = byUsername(user) != null ? byUsername(user) : byEmail(user);
        if (account == null || account.password == null || !account.password.equals(str(body, "password"))) {
            throw new ApiError(401, "Wrong username, email or password.");
        }
        return account;
    }

    /**
     * Facebook sign-in: finds the account of the Facebook id, or of the email, or creates one.
     * created[0] tells whether it was created.
     */
    Account facebookProfile(String facebookId, JsonObject body, boolean[] created) {
        if (facebookId == null || facebookId.isEmpty()) {
            throw new ApiError(400, "The Facebook user is missing.");
        }
        Account account = null;
        for (Account a : accounts.values()) {
            if (facebookId.equals(a.facebookId)) {
                account = a;
            }
        }
        if (account == null && !str(body, "email").isEmpty()) {
            account = byEmail(str(body, "email"));
        }
        created[0] = account == null;
        if (account == null) {
            account = newAccount("facebook");
        }
        account.facebookId = facebookId;
        account.verified = true;
        if (account.name.isEmpty()) {
            account.name = str(body, "name");
        }
        if (account.email.isEmpty()) {
            account.email = str(body, "email");
        }
        if (account.birthday.isEmpty() && str(body, "birthday").matches("\\d\\d/\\d\\d/\\d{4}")) {
            // Facebook writes MM/dd/yyyy; accounts keep dd/MM/yyyy
            String[] mdy = str(body, "birthday").split("/");
            account.birthday = mdy[1] + "/" + mdy[0] + "/" + mdy[2];
        }
        if (account.sex.isEmpty()) {
            account.sex = sexCode(str(body, "gender"));
        }
        return account;
    }

    boolean usernameExists(String username) {
        return byUsername(username) != null;
    }

    Account setName(Account account, JsonObject body) {
        if (str(body, "name").trim().isEmpty()) {
            throw new ApiError(400, "Please write your name.");
        }
        account.name = str(body, "name").trim();
        return account;
    }

    Account setUsername(Account account, JsonObject body) {
        String username = str(body, "username").trim();
        if (username.length() < 6) {
            throw new ApiError(400, "The username needs at least 6 characters.");
        }
        Account other = byUsername(username);
        if (other != null && other != account) {
            throw new ApiError(409, "This username already exists.");
        }
        account.username = username;
        return account;
    }

    void setPassword(Account account, JsonObject body) {
        if (str(body, "password").length() < 6) {
            throw new ApiError(400, "The password needs at least 6 characters.");
        }
        account.password = str(body, "password");
    }

    void forgotPassword(JsonObject body) {
        Account account = byEmail(str(body, "email").trim());
        if (account == null) {
            throw new ApiError(404, "There is no account with this email.");
        }
        account.password = hex(4);
        System.out.println("stand-in server: password mail to " + account.email + ": new password " + account.password);
    }

    Account completeProfile(Account account, JsonObject body) {
        String email = str(body, "email").trim();
        Account other = byEmail(email);
        if (email.isEmpty() || (other != null && other != account)) {
            throw new ApiError(409, "This email can't be used.");
        }
        account.email = email;
        account.birthday = str(body, "birthday");
        account.sex = sexCode(str(body, "gender"));
        return account;
    }

    void updateLocation(Account account, JsonObject body) {
        JsonObject location = body.getAsJsonObject("location");
        if (location == null || !location.has("latitude") || !location.has("longitude")) {
            throw new ApiError(400, "The location is missing.");
        }
        account.lat = location.get("latitude").getAsDouble();
        account.lng = location.get("longitude").getAsDouble();
        account.country = str(location, "country").toLowerCase(Locale.US);
    }

    void setRegistrationId(Account account, JsonObject body) {
        account.registrationId = str(body, "registrationId");
    }

    private Account newAccount(String provider) {
        Account account = new Account();
        account.id = newId();
        account.provider = provider;
        accounts.put(account.id, account);
        return account;
    }

    private Account byUsername(String username) {
        for (Account a : accounts.values()) {
            if (!a.username.isEmpty() && a.username.equalsIgnoreCase(username)) {
                return a;
            }
        }
        return null;
    }

    private Account byEmail(String email) {
        for (Account a : accounts.values()) {
            if (!a.email.isEmpty() && a.email.equalsIgnoreCase(email)) {
                return a;
            }
        }
        return null;
    }

    private static String sexCode(String gender) {
        return "male".equalsIgnoreCase(gender) ? "2" : "female".equalsIgnoreCase(gender) ? "1" : "";
    }

    JsonObject client(Account a, boolean registered) {
        JsonObject details = new JsonObject();
        details.addProperty("name", a.name);
        details.addProperty("username", a.username);
        details.addProperty("displayName", a.name.isEmpty() ? a.username : a.name);
        details.addProperty("email", a.email);
        details.addProperty("birthday", a.birthday);
        // the birth date as yyyy-MM-dd
        boolean born = a.birthday.matches("\\d{1,2}/\\d{1,2}/\\d{4}");
        String[] dmy = a.birthday.split("/");
        details.addProperty("age", born ? String.format(Locale.US, "%s-%02d-%02d", dmy[2],
                Integer.parseInt(dmy[1]), Integer.parseInt(dmy[0])) : "");
        details.addProperty("sex", a.sex);
        JsonObject client = new JsonObject();
        client.addProperty("_id", a.id);
        client.add("details", details);
        if (a.country != null) {
            JsonObject lastKnownLocation = new JsonObject();
            lastKnownLocation.addProperty("country", a.country);
            client.add("lastKnownLocation", lastKnownLocation);
        }
        client.addProperty("verified", a.verified);
        // what CompleteProfileInformationActivity asks for: a Facebook profile may come without a name
        client.addProperty("incompleteProfile", a.email.isEmpty() || !born || a.sex.isEmpty());
        client.addProperty("registered", registered);
        client.addProperty("registrationId", a.registrationId);
        JsonObject provider = new JsonObject();
        provider.addProperty("type", a.provider);
        client.add("provider", provider);
        JsonObject notifications = new JsonObject();
        notifications.addProperty("general", true);
        client.add("notifications", notifications);
        client.addProperty("createdOn", date(a.createdOn));
        return client;
    }

    // ---------------------------------------------------------------- daily state and stats

    JsonObject state(Account account, int appVersion) {
        JsonObject state = new JsonObject();
        Completion today = todaysCompletion(account);
        Reservation active = activeReservation(account);
        if (today != null) {
            state.add("completion", completion(today));
            state.add("reservation", reservation(today.reservation));
        } else if (active != null) {
            state.add("reservation", reservation(active));
        }
        state.add("client", client(account, false));
        JsonObject api = new JsonObject();
        api.addProperty("obsolete", appVersion >= 0 && appVersion < config.get("minimumAppVersion").getAsInt());
        state.add("api", api);
        state.addProperty("shakerUrl", str(config, "shakerUrl"));
        state.addProperty("showLikeButton", config.get("showLikeButton").getAsBoolean());
        addStats(state, account);
        return state;
    }

    JsonObject stats(Account account) {
        JsonObject stats = new JsonObject();
        addStats(stats, account);
        return stats;
    }

    private void addStats(JsonObject into, Account account) {
        Set<String> bars = new HashSet<>();
        int count = 0;
        for (Completion c : completions) {
            if (c.reservation.client == account) {
                count++;
                bars.add(str(c.reservation.venue, "_id"));
            }
        }
        into.addProperty("completionCount", count);
        into.addProperty("barsCount", bars.size());
    }

    JsonObject previousFrinks(Account account, int offset, int limit) {
        List<Completion> own = new ArrayList<>();
        for (Completion c : completions) {
            if (c.reservation.client == account) {
                own.add(c);
            }
        }
        own.sort(Comparator.comparing((Completion c) -> c.createdOn).reversed());
        JsonArray page = new JsonArray();
        for (int i = Math.max(offset, 0); i < own.size() && i < offset + limit; i++) {
            page.add(completion(own.get(i)));
        }
        JsonObject result = new JsonObject();
        result.add("previousFrinks", page);
        return result;
    }

    private Completion todaysCompletion(Account account) {
        Completion last = null;
        for (Completion c : completions) {
            if (c.reservation.client == account && isToday(c.createdOn)) {
                last = c;
            }
        }
        return last;
    }

    private Reservation activeReservation(Account account) {
        for (Reservation r : reservations.values()) {
            if (r.client == account && !r.unreserved && r.completion == null && r.validUntil.after(new Date())) {
                return r;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- venues

    JsonObject places(Account account, Map<String, List<String>> query) {
        double lat = dbl(query, "lat", 0);
        double lng = dbl(query, "lng", 0);
        double radiusKm = dbl(query, "radius", 50000) / 1000;
        float cursor = (float) dbl(query, "distance", 0);
        String lastId = first(query, "lastId", "-1");
        List<String> wanted = query.containsKey("filters") ? query.get("filters") : new ArrayList<>();

        List<JsonObject> found = new ArrayList<>();
        for (JsonObject venue : venues.values()) {
            if (km(venue, lat, lng) <= radiusKm && strings(venue.getAsJsonArray("filters")).containsAll(wanted)) {
                found.add(venue);
            }
        }
        found.sort(Comparator.comparingDouble((JsonObject v) -> (float) km(v, lat, lng)).thenComparing(v -> str(v, "_id")));

        int pageSize = config.get("pageSize").getAsInt();
        // the first page (distance 0, no last id) may be paged by number; later ones follow the last place
        int skip = cursor == 0 && "-1".equals(lastId) ? (int) dbl(query, "page", 0) * pageSize : 0;
        JsonArray page = new JsonArray();
        int total = 0;
        boolean alcoholFree = false;
        for (JsonObject venue : found) {
            total += frinksLeft(venue);
            alcoholFree |= bool(venue, "alcoholFree");
            float km = (float) km(venue, lat, lng);
            boolean afterCursor = km > cursor || (km == cursor && str(venue, "_id").compareTo(lastId) > 0);
            if (afterCursor && skip-- <= 0 && page.size() < pageSize) {
                page.add(placeLite(venue, account, km));
            }
        }
        String country = found.isEmpty() ? countryAt(lat, lng) : str(found.get(0).getAsJsonObject("location"), "country");
        JsonObject result = new JsonObject();
        result.add("places", page);
        result.addProperty("showAlcoholFilter", alcoholFree);
        result.addProperty("showFilters", filters(country).size() > 0);
        result.addProperty("totalFrinksCount", total);
        result.addProperty("country", country);
        return result;
    }

    JsonObject place(Account account, String id) {
        JsonObject venue = venue(id);
        JsonObject result = new JsonObject();
        // distance from the user's last known location, -1 (no distance) when there is none
        result.add("place", placeLite(venue, account,
                account.lat == null ? -1 : (float) km(venue, account.lat, account.lng)));
        return result;
    }

    /** The vienos left at the venue today. */
    JsonObject vienosAmount(String id) {
        JsonObject result = new JsonObject();
        result.addProperty("amount", frinksLeft(venue(id)));
        return result;
    }

    JsonObject placeInformation(String id) {
        JsonObject venue = venue(id);
        JsonObject place = new JsonObject();
        for (String key : new String[] {"_id", "name", "location", "musicTypes", "description", "email", "phone",
                "facebookUrl", "timeTable", "announcements", "announcementsValidDays", "filters", "alcoholFree"}) {
            place.add(key, venue.get(key));
        }
        JsonObject result = new JsonObject();
        result.add("place", place);
        return result;
    }

    JsonArray filters(String country) {
        JsonArray result = new JsonArray();
        for (JsonElement filter : filters) {
            if (str(filter.getAsJsonObject(), "country").equalsIgnoreCase(country == null ? "" : country)) {
                result.add(filter);
            }
        }
        return result;
    }

    /** Today's announcements of the venues of country near the point, nearest first. */
    JsonObject announcements(Account account, Map<String, List<String>> query) {
        double lat = dbl(query, "lat", 0);
        double lng = dbl(query, "lng", 0);
        String country = first(query, "country", "");
        // announcementsValidDays starts with Sunday
        int today = LocalDate.now().getDayOfWeek() == DayOfWeek.SUNDAY ? 0 : LocalDate.now().getDayOfWeek().getValue();
        List<JsonObject> near = new ArrayList<>(venues.values());
        near.sort(Comparator.comparingDouble(v -> km(v, lat, lng)));
        JsonArray list = new JsonArray();
        for (JsonObject venue : near) {
            float km = (float) km(venue, lat, lng);
            if (km > config.get("announcementsRadiusKm").getAsDouble()
                    || !(country.isEmpty() || country.equalsIgnoreCase(str(venue.getAsJsonObject("location"), "country")))) {
                continue;
            }
            JsonArray texts = venue.getAsJsonArray("announcements");
            JsonArray days = venue.getAsJsonArray("announcementsValidDays");
            for (int i = 0; i < texts.size() && i < days.size(); i++) {
                if ("1".equals(days.get(i).getAsJsonArray().get(today).getAsString())) {
                    JsonObject announcement = new JsonObject();
                    announcement.add("venue", placeLite(venue, account, km));
                    announcement.add("text", texts.get(i));
                    list.add(announcement);
                }
            }
        }
        JsonObject result = new JsonObject();
        result.add("announcements", list);
        return result;
    }

    JsonObject requestListing(Account account, String id) {
        JsonObject venue = venue(id);
        if (!bool(venue, "onlyListing")) {
            throw new ApiError(409, "This venue already offers vienos.");
        }
        Set<String> clients = listingRequests.computeIfAbsent(id, k -> new HashSet<>());
        clients.add(account.id);
        JsonObject result = new JsonObject();
        result.addProperty("venueId", id);
        result.addProperty("requests", clients.size());
        return result;
    }

    JsonObject vienoType(String id) {
        JsonObject type = vienoTypes.get(id);
        if (type == null) {
            throw new ApiError(404, "This vieno does not exist.");
        }
        JsonObject result = new JsonObject();
        result.add("vieno_type", type);
        return result;
    }

    /** Vienos still free at the venue today: the daily number less today's reservations kept. */
    private int frinksLeft(JsonObject venue) {
        if (bool(venue, "onlyListing")) {
            return 0;
        }
        int used = 0;
        for (Reservation r : reservations.values()) {
            if (r.venue == venue && !r.unreserved && isToday(r.createdOn)) {
                used++;
            }
        }
        return Math.max(venue.get("vienosPerDay").getAsInt() - used, 0);
    }

    /** Days until the account may have a vieno at the venue again. */
    private int revisitIn(Account account, JsonObject venue) {
        int revisitIn = 0;
        for (Completion c : completions) {
            if (c.reservation.client == account && c.reservation.venue == venue) {
                long days = ChronoUnit.DAYS.between(localDate(c.createdOn), localDate(new Date()));
                revisitIn = (int) Math.max(revisitIn, venue.get("revisitDays").getAsInt() - days);
            }
        }
        return revisitIn;
    }

    private JsonObject placeLite(JsonObject venue, Account account, float km) {
        JsonObject place = new JsonObject();
        for (String key : new String[] {"_id", "name", "location", "alcoholFree", "onlyListing", "vieno_types", "photos", "filters"}) {
            place.add(key, venue.get(key));
        }
        place.addProperty("frinksCount", frinksLeft(venue));
        place.addProperty("distance", km);
        place.addProperty("revisitIn", revisitIn(account, venue));
        Set<String> requests = listingRequests.get(str(venue, "_id"));
        place.addProperty("listingClaimedByUser", requests != null && requests.contains(account.id));
        return place;
    }

    private JsonObject placeInReservation(JsonObject venue) {
        JsonObject place = new JsonObject();
        for (String key : new String[] {"_id", "name", "location", "phone", "description", "photos", "facebookUrl", "filters"}) {
            place.add(key, venue.get(key));
        }
        return place;
    }

    private JsonObject venue(String id) {
        JsonObject venue = venues.get(id);
        if (venue == null) {
            throw new ApiError(404, "This venue does not exist.");
        }
        return venue;
    }

    /** The country of the venues nearest to the point, or null when none is near. */
    String countryAt(double lat, double lng) {
        String country = null;
        double nearest = config.get("geocodeMaxKm").getAsDouble();
        for (JsonObject venue : venues.values()) {
            if (km(venue, lat, lng) <= nearest) {
                nearest = km(venue, lat, lng);
                country = str(venue.getAsJsonObject("location"), "country");
            }
        }
        return country;
    }

    // ---------------------------------------------------------------- reservations

    JsonObject reserve(Account account, JsonObject body) {
        JsonObject venue = venue(str(body, "venueId"));
        if (bool(venue, "onlyListing")) {
            throw new ApiError(409, "This venue does not offer vienos yet.");
        }
        JsonObject offered = null;
        for (JsonElement type : venue.getAsJsonArray("vieno_types")) {
            JsonObject t = type.getAsJsonObject();
            if (str(t, "_id").equals(str(body, "vienoTypeId")) && (!t.has("active") || t.get("active").getAsBoolean())) {
                offered = t;
            }
        }
        if (offered == null) {
            throw new ApiError(404, "This vieno is not offered here.");
        }
        if (todaysCompletion(account) != null) {
            throw new ApiError(409, "You have already had your vieno today. See you tomorrow!");
        }
        int revisitIn = revisitIn(account, venue);
        if (revisitIn > 0) {
            throw new ApiError(409, "You can have a vieno here again in " + revisitIn + " days.");
        }
        // a reservation the user already has is given up for this one
        Reservation previous = activeReservation(account);
        if (frinksLeft(venue) + (previous != null && previous.venue == venue ? 1 : 0) <= 0) {
            throw new ApiError(409, "There are no more vienos at " + str(venue, "name") + " today.");
        }
        if (previous != null) {
            previous.unreserved = true;
        }
        Reservation r = new Reservation();
        r.id = newId();
        r.displayId = String.format(Locale.US, "%06d", random.nextInt(1000000));
        r.client = account;
        r.venue = venue;
        r.vienoTypeId = str(offered, "_id");
        r.price = offered.get("price").getAsDouble();
        // valid until the next 07:00, when the ticket's clock ends
        r.validUntil = Date.from(localDate(new Date()).plusDays(1).atTime(7, 0).atZone(ZoneId.systemDefault()).toInstant());
        reservations.put(r.id, r);
        JsonObject result = new JsonObject();
        result.add("reservation", reservation(r));
        return result;
    }

    JsonObject unreserve(Account account, String id) {
        Reservation r = ownReservation(account, id);
        if (r.completion != null) {
            throw new ApiError(409, "This vieno was already redeemed.");
        }
        r.unreserved = true;
        return reservation(r);
    }

    JsonObject complete(Account account, String id, JsonObject body) {
        Reservation r = ownReservation(account, id);
        if (r.completion != null) {
            // sent again, e.g. by the offline job: the same completion
            return completion(r.completion);
        }
        if (r.unreserved) {
            throw new ApiError(409, "This reservation was cancelled.");
        }
        Date time = new Date();
        try {
            time = utcFormat().parse(str(body, "completionTime"));
        } catch (ParseException e) {
            // no time given: now
        }
        if (time.after(r.validUntil)) {
            throw new ApiError(409, "This reservation has expired.");
        }
        Completion c = new Completion();
        c.id = newId();
        c.reservation = r;
        c.createdOn = time;
        r.completion = c;
        completions.add(c);
        return completion(c);
    }

    private Reservation ownReservation(Account account, String id) {
        Reservation r = reservations.get(id);
        if (r == null || r.client != account) {
            throw new ApiError(404, "This reservation does not exist.");
        }
        return r;
    }

    private JsonObject reservation(Reservation r) {
        JsonObject type = vienoTypes.get(r.vienoTypeId).deepCopy();
        type.addProperty("price", r.price);
        String country = str(r.venue.getAsJsonObject("location"), "country");
        JsonObject reservation = new JsonObject();
        reservation.addProperty("_id", r.id);
        reservation.addProperty("displayId", r.displayId);
        reservation.addProperty("clientId", r.client.id);
        reservation.addProperty("createdOn", date(r.createdOn));
        reservation.addProperty("validUntil", date(r.validUntil));
        reservation.addProperty("unreserved", r.unreserved);
        reservation.add("venue", placeInReservation(r.venue));
        reservation.addProperty("price", String.valueOf(r.price));
        reservation.addProperty("currency", str(countries.getAsJsonObject(country), "currency"));
        reservation.addProperty("type", "vieno");
        reservation.add("vieno_type", type);
        reservation.addProperty("version", 1);
        return reservation;
    }

    private JsonObject completion(Completion c) {
        JsonObject completion = new JsonObject();
        completion.addProperty("_id", c.id);
        completion.addProperty("displayId", c.reservation.displayId);
        completion.addProperty("createdOn", date(c.createdOn));
        completion.add("venue", placeInReservation(c.reservation.venue));
        completion.addProperty("pendingSurvey", c.answers == null && survey(c) != null);
        return completion;
    }

    // ---------------------------------------------------------------- surveys, reports, news

    /** The survey of a completion, found by the completion id or by its reservation id. */
    JsonObject surveyFor(Account account, String id) {
        Completion completion = null;
        for (Completion c : completions) {
            if (c.reservation.client == account && (c.id.equals(id) || c.reservation.id.equals(id))) {
                completion = c;
            }
        }
        if (completion == null) {
            throw new ApiError(404, "This vieno was not redeemed.");
        }
        JsonObject seed = survey(completion);
        if (seed == null) {
            throw new ApiError(404, "There is no survey for this vieno.");
        }
        if (completion.answers != null) {
            throw new ApiError(409, "You have already answered this survey.");
        }
        JsonObject venue = completion.reservation.venue;
        JsonObject survey = new JsonObject();
        // answered under the completion's id
        survey.addProperty("_id", completion.id);
        survey.addProperty("surveyId", str(seed, "_id"));
        survey.addProperty("completionId", completion.id);
        survey.addProperty("clientId", account.id);
        survey.addProperty("venueId", str(venue, "_id"));
        survey.add("questions", seed.get("questions"));
        survey.addProperty("survey_name", str(seed, "survey_name"));
        survey.addProperty("venue_name", str(venue, "name"));
        survey.addProperty("venue_country", str(venue.getAsJsonObject("location"), "country"));
        survey.addProperty("completed_survey", false);
        JsonObject result = new JsonObject();
        result.add("survey", survey);
        return result;
    }

    JsonObject answerSurvey(Account account, String id, JsonObject body) {
        for (Completion c : completions) {
            if (c.reservation.client == account && c.id.equals(id) && survey(c) != null) {
                if (c.answers != null) {
                    throw new ApiError(409, "You have already answered this survey.");
                }
                c.answers = body.has("answers") ? body.getAsJsonArray("answers") : new JsonArray();
                JsonObject result = new JsonObject();
                result.addProperty("answers", c.answers.size());
                result.addProperty("answered_all", body.has("answered_all") && body.get("answered_all").getAsBoolean());
                return result;
            }
        }
        throw new ApiError(404, "This survey does not exist.");
    }

    private JsonObject survey(Completion c) {
        String country = str(c.reservation.venue.getAsJsonObject("location"), "country");
        for (JsonElement survey : surveys) {
            if (country.equals(str(survey.getAsJsonObject(), "country"))) {
                return survey.getAsJsonObject();
            }
        }
        return null;
    }

    JsonObject report(Account account, JsonObject body) {
        venue(str(body, "venueId"));
        if ((!body.has("reports") || body.getAsJsonArray("reports").size() == 0) && str(body, "message").trim().isEmpty()) {
            throw new ApiError(400, "Please choose what went wrong or write a few words about it.");
        }
        JsonObject report = body.deepCopy();
        report.addProperty("_id", newId());
        report.addProperty("clientId", account.id);
        report.addProperty("createdOn", date(new Date()));
        reports.add(report);
        JsonObject result = new JsonObject();
        result.add("report", report);
        return result;
    }

    /** The icon path of the filter whose id and country, joined, are idCountry, or null. */
    String filterIcon(String idCountry) {
        for (JsonElement filter : filters) {
            if ((str(filter.getAsJsonObject(), "_id") + str(filter.getAsJsonObject(), "country")).equalsIgnoreCase(idCountry)) {
                return str(filter.getAsJsonObject(), "icon");
            }
        }
        return null;
    }

    JsonObject news(int offset, int limit) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement item : news) {
            all.add(item.getAsJsonObject());
        }
        all.sort(Comparator.comparing((JsonObject n) -> str(n, "createdOn")).reversed());
        JsonArray page = new JsonArray();
        for (int i = Math.max(offset, 0); i < all.size() && i < offset + limit; i++) {
            page.add(all.get(i));
        }
        JsonObject result = new JsonObject();
        result.add("news", page);
        return result;
    }

    // ---------------------------------------------------------------- helpers

    private String newId() {
        // like a Mongo id: the time in seconds, then a count
        return String.format(Locale.US, "%08x%016x", System.currentTimeMillis() / 1000, ++idCount);
    }

    private String hex(int bytes) {
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            hex.append(String.format("%02x", random.nextInt(256)));
        }
        return hex.toString();
    }

    static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static boolean bool(JsonObject o, String key) {
        return o.has(key) && o.get(key).getAsBoolean();
    }

    private static List<String> strings(JsonArray array) {
        List<String> list = new ArrayList<>();
        for (JsonElement e : array) {
            list.add(e.getAsString());
        }
        return list;
    }

    static String first(Map<String, List<String>> query, String key, String otherwise) {
        return query.containsKey(key) ? query.get(key).get(0) : otherwise;
    }

    static double dbl(Map<String, List<String>> query, String key, double otherwise) {
        try {
            return Double.parseDouble(first(query, key, ""));
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** Great-circle distance in km from the venue to the point. */
    private static double km(JsonObject venue, double lat, double lng) {
        JsonObject location = venue.getAsJsonObject("location");
        double lat1 = Math.toRadians(location.get("lat").getAsDouble());
        double lat2 = Math.toRadians(lat);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(lng - location.get("lng").getAsDouble());
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static boolean isToday(Date date) {
        return localDate(date).equals(localDate(new Date()));
    }

    /** The day of the date as the app counts it: from 07:00 to the next 07:00. */
    private static LocalDate localDate(Date date) {
        return date.toInstant().atZone(ZoneId.systemDefault()).minusHours(7).toLocalDate();
    }

    private static SimpleDateFormat utcFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    private static String date(Date date) {
        return utcFormat().format(date);
    }
}
