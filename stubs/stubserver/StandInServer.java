// Stand-in for the app's own server, which can't be had: a small working HTTP server on this machine.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's own server, which can't be had: a small HTTP server on this machine
 * (127.0.0.1) answering every request of server/API, and the Google reverse-geocoding request,
 * from the data in Store. Seeded from stubs/stubserver/seed.json in the working directory, or the
 * file named by the system property stubserver.seed; the images the seed names ("/media/...") are
 * the files of stubs/stubserver/media there. Runs on a plain JVM (JDK HttpServer + Gson).
 */
public class StandInServer {

    private final HttpServer server;
    private final Store store;
    private static final Path MEDIA = Paths.get("stubs/stubserver/media");
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private StandInServer(int port, Store store) throws IOException {
        this.store = store;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static StandInServer start(int port) {
        String seed = System.getProperty("stubserver.seed", "stubs/stubserver/seed.json");
        try (Reader reader = Files.newBufferedReader(Paths.get(seed), StandardCharsets.UTF_8)) {
            return new StandInServer(port, new Store(new JsonParser().parse(reader).getAsJsonObject()));
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server: can't start on port " + port + " with " + seed, e);
        }
    }

    public void stop() {
        server.stop(0);
    }

    /** The code of the verification link that the mail to email carries (for tests). */
    public synchronized String verificationCode(String email) {
        return store.verificationCode(email);
    }

    public static void main(String[] args) {
        start(8089);
        System.out.println("stand-in server: listening on http://127.0.0.1:8089/");
    }

    /** A request: method, path parts, query, headers and JSON body. */
    private static class Request {
        String method;
        String[] path;
        Map<String, List<String>> query = new LinkedHashMap<>();
        HttpExchange exchange;
        JsonObject body = new JsonObject();

        boolean is(String method, String... parts) {
            if (!this.method.equals(method) || path.length != parts.length) {
                return false;
            }
            for (int i = 0; i < parts.length; i++) {
                if (!parts[i].equals("*") && !parts[i].equals(path[i])) {
                    return false;
                }
            }
            return true;
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        if (exchange.getRequestURI().getPath().matches("/(media|biz/venue_filters)/.*")) {
            image(exchange);
            return;
        }
        int status = 200;
        String body;
        try {
            Request request = read(exchange);
            JsonElement answer = route(request);
            // the seed's media paths become URLs on the address the app reached this server at
            body = answer == null ? "Your account is verified." : gson.toJson(answer).replace("\"/media/", "\"http://" + request.header("Host") + "/media/");
        } catch (Store.ApiError e) {
            status = e.status;
            JsonObject error = new JsonObject();
            error.addProperty("error", e.getMessage());
            body = gson.toJson(error);
        } catch (RuntimeException e) {
            status = 400;
            JsonObject error = new JsonObject();
            error.addProperty("error", "Bad request: " + e);
            body = gson.toJson(error);
        }
        System.out.println("stand-in server: " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status);
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", body.startsWith("{") ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** GET /media/NAME: that file of the media folder; GET /biz/venue_filters/FILTERCOUNTRY_icon: the icon of that filter. */
    private void image(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/biz/")) {
            path = store.filterIcon(path.substring("/biz/venue_filters/".length()).replaceAll("_icon$", ""));
        }
        Path file = path == null ? null : MEDIA.resolve(path.substring("/media/".length()));
        int status = file != null && Files.isRegularFile(file) ? 200 : 404;
        byte[] bytes = status == 200 ? Files.readAllBytes(file) : new byte[0];
        System.out.println("stand-in server: " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(status, status == 200 ? bytes.length : -1);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static Request read(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.exchange = exchange;
        request.method = exchange.getRequestMethod();
        request.path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                request.query.computeIfAbsent(decode(kv[0]), k -> new ArrayList<>()).add(kv.length > 1 ? decode(kv[1]) : "");
            }
        }
        JsonElement body = new JsonParser().parse(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
        if (body.isJsonObject()) {
            request.body = body.getAsJsonObject();
        }
        return request;
    }

    private static String decode(String s) throws UnsupportedEncodingException {
        return URLDecoder.decode(s, "UTF-8");
    }

    /** The answer to a request: an ApiResult envelope, or null for the plain-text verification page. */
    private JsonElement route(Request r) {
        // without a session
        if (r.is("POST", "clients", "login")) {
            Store.Account account = store.login(r.body);
            return envelope(store.client(account, false), null, store.newSession(account));
        }
        if (r.is("POST", "clients", "signup")) {
            Store.Account account = store.signup(r.body);
            return envelope(store.client(account, true), "We sent you an email to verify your account.", store.newSession(account));
        }
        if (r.is("POST", "clients", "profile")) {
            boolean[] created = new boolean[1];
            Store.Account account = store.facebookProfile(r.header("X-Fb-Id"), r.body, created);
            return envelope(store.client(account, created[0]), null, store.newSession(account));
        }
        if (r.is("GET", "clients", "username", "*")) {
            JsonObject check = new JsonObject();
            check.addProperty("usernameExists", store.usernameExists(r.path[2]));
            return envelope(check, null, null);
        }
        if (r.is("POST", "clients", "password", "forgot")) {
            store.forgotPassword(r.body);
            return envelope(null, "We sent you an email with a new password.", null);
        }
        if (r.is("GET", "clients", "verify")) {
            if (!store.verify(Store.first(r.query, "code", ""))) {
                throw new Store.ApiError(404, "This link is not valid.");
            }
            return null;
        }
        // Google's Geocoding API requires an API key parameter. This stub reads only latlng, so a
        // request with any key, or none, gets the same answer.
        if (r.is("GET", "maps", "api", "geocode", "json")) {
            return geocode(Store.first(r.query, "latlng", ""));
        }

        // with a session
        String authorization = r.header("Authorization");
        String token = authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7) : null;
        Store.Account me = store.session(token);
        if (r.is("GET", "clients", "state")) {
            String version = r.header("X-App-Version");
            return envelope(store.state(me, version == null ? -1 : Integer.parseInt(version)), null, token);
        }
        if (r.is("GET", "clients", "stats")) {
            return envelope(store.stats(me), null, null);
        }
        if (r.is("GET", "clients", "frinks")) {
            return envelope(store.previousFrinks(me, (int) Store.dbl(r.query, "offset", 0), (int) Store.dbl(r.query, "limit", 40)), null, null);
        }
        if (r.is("PUT", "clients", "name")) {
            return envelope(store.client(store.setName(me, r.body), false), "Your name was updated.", null);
        }
        if (r.is("PUT", "clients", "username")) {
            return envelope(store.client(store.setUsername(me, r.body), false), "Your username was updated.", null);
        }
        if (r.is("PUT", "clients", "password")) {
            store.setPassword(me, r.body);
            return envelope(null, "Your password was updated.", null);
        }
        if (r.is("PUT", "clients", "details")) {
            return envelope(store.client(store.completeProfile(me, r.body), false), "Your profile is complete.", null);
        }
        if (r.is("PUT", "clients", "location")) {
            store.updateLocation(me, r.body);
            return envelope(null, "Location saved.", null);
        }
        if (r.is("POST", "clients", "registration")) {
            store.setRegistrationId(me, r.body);
            return envelope(null, "Registration saved.", null);
        }
        if (r.is("GET", "places")) {
            return envelope(store.places(me, r.query), null, null);
        }
        if (r.is("GET", "places", "*")) {
            return envelope(store.place(me, r.path[1]), null, null);
        }
        if (r.is("GET", "places", "*", "vienos")) {
            return envelope(store.vienosAmount(r.path[1]), null, null);
        }
        if (r.is("GET", "places", "*", "information")) {
            return envelope(store.placeInformation(r.path[1]), null, null);
        }
        if (r.is("POST", "places", "*", "listing")) {
            return envelope(store.requestListing(me, r.path[1]), "Thank you! We will let the venue know.", null);
        }
        if (r.is("GET", "filters")) {
            return envelope(store.filters(Store.first(r.query, "country", "")), null, null);
        }
        if (r.is("GET", "announcements")) {
            return envelope(store.announcements(me, r.query), null, null);
        }
        if (r.is("GET", "vieno_types", "*")) {
            return envelope(store.vienoType(r.path[1]), null, null);
        }
        if (r.is("POST", "reservations")) {
            return envelope(store.reserve(me, r.body), null, null);
        }
        if (r.is("DELETE", "reservations", "*")) {
            return envelope(store.unreserve(me, r.path[1]), null, null);
        }
        if (r.is("POST", "reservations", "*", "complete")) {
            return envelope(store.complete(me, r.path[1], r.body), null, null);
        }
        if (r.is("GET", "completions", "*", "survey")) {
            return envelope(store.surveyFor(me, r.path[1]), null, null);
        }
        if (r.is("POST", "surveys", "*", "answers")) {
            return envelope(store.answerSurvey(me, r.path[1], r.body), "Thank you for your answers!", null);
        }
        if (r.is("POST", "reports")) {
            return envelope(store.report(me, r.body), "Thank you! We will look into it.", null);
        }
        if (r.is("GET", "news")) {
            return envelope(store.news((int) Store.dbl(r.query, "offset", 0), (int) Store.dbl(r.query, "limit", 40)), null, null);
        }
        throw new Store.ApiError(404, "No such request: " + r.method + " /" + String.join("/", r.path));
    }

    private static JsonObject envelope(JsonElement result, String message, String token) {
        JsonObject envelope = new JsonObject();
        envelope.add("result", result);
        envelope.add("error", null);
        envelope.addProperty("message", message);
        envelope.addProperty("token", token);
        return envelope;
    }

    /** Google geocoding JSON: the country of the point, from the venues near it. */
    private JsonObject geocode(String latlng) {
        String[] parts = latlng.split(",");
        String country = store.countryAt(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
        JsonArray results = new JsonArray();
        if (country != null) {
            JsonObject component = new JsonObject();
            component.addProperty("short_name", country.toUpperCase());
            JsonArray types = new JsonArray();
            types.add("country");
            component.add("types", types);
            JsonArray components = new JsonArray();
            components.add(component);
            JsonObject result = new JsonObject();
            result.add("address_components", components);
            results.add(result);
        }
        // Google's reverse geocoding returns a status field and full address results built from
        // real map data. This stub returns no status and at most one result, holding a single
        // country component: the country of the nearest seeded venue within geocodeMaxKm. When no
        // venue is that near, the results list is empty.
        JsonObject answer = new JsonObject();
        answer.add("results", results);
        return answer;
    }
}
