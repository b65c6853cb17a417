package com.fenvovel.mapkit;

import android.os.AsyncTask;

import com.fenvovel.map.engine.CommonUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks the app's API key and secret with the MapKit authentication server and reports the
 * outcome to the listener on the UI thread.
 */
public class AuthenticationTask extends AsyncTask<Void, Void, Void> {

    /**
     * The server's copyright text, shown on the map once the key is authenticated.
     */
    public static String copyrightNotice = "";
    public static MapViewEventListener.ConnectivityStatus connStatus;

    private static final String AUTHENTICATE_URL = "https://auth.example/mapkit/v1/authenticate";

    private String apiKey;
    private String apiSecret;
    private MapViewEventListener listener;
    private String region;

    /**
     * The engine's network callback.
     */
    public AuthenticationTask() {
    }

    public AuthenticationTask(String apiKey, String apiSecret, MapViewEventListener listener) {
        this.apiKey = apiKey;
        this.apiSecret = apiSecret;
        this.listener = listener;
    }

    /**
     * The region's name before its first '_' also selects the fonts: "kor" the Korean ones, "me"
     * the Middle East ones, any other region the shared ones.
     */
    public AuthenticationTask(String apiKey, String apiSecret, MapViewEventListener listener, String region) {
        this(apiKey, apiSecret, listener);
        this.region = region;

        String regionName = region.split("_")[0];
        if (CommonUtil.KOR.equals(regionName)) {
            CommonUtil.region4FontPath = CommonUtil.KR;
        } else if (CommonUtil.ME.equals(regionName)) {
            CommonUtil.region4FontPath = CommonUtil.ME;
        } else {
            CommonUtil.region4FontPath = "";
        }
    }

    /**
     * 200 with a copyright text authenticates, 401 and 403 reject the key, anything else leaves
     * the server unreachable.
     */
    @Override
    protected Void doInBackground(Void... params) {
        String url = AUTHENTICATE_URL + "?api_key=" + apiKey + "&api_signature=" + generateSignature(apiKey, apiSecret);
        if (region != null) {
            url += "&region=" + region;
        }

        String[] response = {""};
        int responseCode = GET(url, response);

        MapViewEventListener.ConnectivityStatus status = MapViewEventListener.ConnectivityStatus.Unreachable;
        if (responseCode == 200) {
            try {
                copyrightNotice = new JSONObject(response[0]).getString("copyright");
                status = MapViewEventListener.ConnectivityStatus.Authenticated;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (responseCode == 401 || responseCode == 403) {
            status = MapViewEventListener.ConnectivityStatus.Rejected;
        }
        connStatus = status;
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (listener != null) {
            listener.connectivityStatusChanged(connStatus);
        }
    }

    /**
     * Lowercase hex MD5 of the key, the secret and the current Unix time in seconds.
     */
    public static String generateSignature(String apiKey, String apiSecret) {
        long timestamp = System.currentTimeMillis() / 1000;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] digest = md5.digest((apiKey + apiSecret + timestamp).getBytes(StandardCharsets.UTF_8));
            StringBuilder signature = new StringBuilder();
            for (byte b : digest) {
                signature.append(String.format("%02x", b));
            }
            return signature.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Sends a GET and puts the body (the error body for 400 and over) into response[0].
     *
     * @return the HTTP code, or -1 on an I/O error, which leaves response as it was
     */
    public static int GET(String url, String[] response) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("GET");
            int responseCode = connection.getResponseCode();

            InputStream in = responseCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    body.write(buffer, 0, read);
                }
                in.close();
            }
            response[0] = body.toString("UTF-8");
            return responseCode;
        } catch (IOException e) {
            return -1;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
