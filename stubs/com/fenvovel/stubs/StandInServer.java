/*
 * Serves canned search and authentication answers over HTTPS on the loopback address. start builds
 * the TLS context once, from the keystore and password named by system properties, then binds port
 * 443 and registers both handlers; stop frees the port, and a later start binds again with the
 * same context. A search request reads the places file anew each time, keeps the lines whose name
 * and category text holds the query within the radius, and returns them as JSON. The authenticate
 * path answers 401 to every request.
 */
package com.fenvovel.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the two servers MapKit calls over HTTPS, on 127.0.0.1:443 (the hosts file
 * stubs/hosts points search.example and auth.example here; its TLS key is made at build time):
 * - search.example /entity/v4/search/json: the places of stubs/places.tsv whose name or category
 *   holds the query, within 10 km of the location;
 * - auth.example /mapkit/v1/authenticate: a licence server's stand-in, it refuses every key.
 */
public class StandInServer {

    private static final double RADIUS_KM = 10;
    private static HttpsServer server;

    private static SSLContext context;

    /** Starts the server; the TLS context is made once, before a Robolectric test runs. */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        if (context == null) {
            char[] password = System.getProperty("stand-in.password").toCharArray();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("stand-in.keystore"))) {
                keyStore.load(in, password);
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, password);
            context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            context.createSSLEngine();
        }

        try {
            server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        } catch (BindException e) {
            return; // already serving, from another class loader of this JVM
        }
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.createContext("/entity/v4/search/json", StandInServer::search);
        server.createContext("/mapkit/v1/authenticate",
                exchange -> answer(exchange, 401, "{\"status\":\"REJECTED\"}"));
        server.start();
    }

    /** Stops serving: the calls then find nothing listening. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void search(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] keyValue = pair.split("=", 2);
            query.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
        }
        String what = query.get("query");
        String[] location = query.getOrDefault("location", "").split(",");
        double latitude, longitude;
        try {
            latitude = Double.parseDouble(location[0]);
            longitude = Double.parseDouble(location[1]);
        } catch (RuntimeException e) {
            answer(exchange, 400, "{\"error\":\"location must be LAT,LON\"}");
            return;
        }
        if (what == null || what.isEmpty() || location.length != 2) {
            answer(exchange, 400, "{\"error\":\"query and location are needed\"}");
            return;
        }

        try {
            answer(exchange, 200, new JSONObject().put("results", find(what, latitude, longitude)).toString());
        } catch (JSONException e) {
            answer(exchange, 500, "{}");
        }
    }

    private static JSONArray find(String what, double latitude, double longitude) throws IOException, JSONException {
        JSONArray results = new JSONArray();
        for (String line : Files.readAllLines(Paths.get("stubs/places.tsv"), StandardCharsets.UTF_8)) {
            String[] place = line.split("\t");
            if (line.startsWith("#") || place.length < 4) {
                continue;
            }
            double placeLatitude = Double.parseDouble(place[2]);
            double placeLongitude = Double.parseDouble(place[3]);
            boolean matches = (place[0] + " " + place[1]).toLowerCase().contains(what.toLowerCase());
            if (matches && distanceKm(latitude, longitude, placeLatitude, placeLongitude) <= RADIUS_KM) {
                JSONObject coordinates = new JSONObject().put("latitude", placeLatitude).put("longitude", placeLongitude);
                JSONArray address = new JSONArray().put(new JSONObject().put("geo_coordinates", coordinates));
                results.put(new JSONObject().put("place", new JSONObject().put("name", place[0]).put("address", address)));
            }
        }
        return results;
    }

    private static double distanceKm(double latitude1, double longitude1, double latitude2, double longitude2) {
        double dLatitude = Math.toRadians(latitude2 - latitude1);
        double dLongitude = Math.toRadians(longitude2 - longitude1);
        double a = Math.pow(Math.sin(dLatitude / 2), 2) + Math.cos(Math.toRadians(latitude1))
                * Math.cos(Math.toRadians(latitude2)) * Math.pow(Math.sin(dLongitude / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    private static void answer(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
