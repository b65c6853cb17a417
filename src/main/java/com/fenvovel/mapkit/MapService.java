/*
 * Starts authentication through AuthenticationTask from an API key and secret, with an optional
 * region, and holds helpers for reporting app lifecycle events. ActivityLifecycleService turns
 * activity pause, resume and destroy into trigger types passed to appActivated and appDeactivated,
 * which only assert that the type belongs to the matching group. generateJSONMessage builds a JSON
 * event from a trigger type plus device and app details, and postJSONStatus sends a string as an
 * HTTP POST body through AsyncPostTask on a background thread. Static fields hold the shared
 * state: the lifecycle callback, the Application used for the package name and content resolver,
 * and the version reported as app_version.
 */
package com.fenvovel.mapkit;

import android.app.Activity;
import android.app.Application;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import java.util.TimeZone;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class MapService {

    /**
     * onActivityDestroyed unregisters this instance only while it is non-null.
     */
    private static MapService.ActivityLifecycleService lifecycleService = null;
    private static boolean launchOnce = false;
    /**
     * Must be set before generateJSONMessage runs; while it is null, getPackageName throws a
     * NullPointerException, which the catch there logs before returning an empty string.
     */
    private static Application application = null;
    private static String mapKitVersion = "MapKit 5.1 Release";

    /**
     * Builds a new AuthenticationTask on each call and executes it with three null arguments; the
     * overload below also passes a region.
     */
    public static void provideApiKeyAndSecret(String apiKey, String apiSecret, MapViewEventListener listener) {
        AuthenticationTask authenticationTask = new AuthenticationTask(apiKey, apiSecret, listener);
        authenticationTask.execute(null, null, null);
    }

    public static void provideApiKeyAndSecret(String apiKey, String apiSecret, MapViewEventListener listener, String region) {
        AuthenticationTask authenticationTask = new AuthenticationTask(apiKey, apiSecret, listener, region);
        authenticationTask.execute(null, null, null);
    }

    /**
     * Open and Resume are activation triggers and Background and Exit are deactivation triggers;
     * the two mapping methods below turn each one into its JSON trigger and event name.
     */
    private enum ServicesTriggerType {
        ServicesTriggerType_Open,
        ServicesTriggerType_Resume,
        ServicesTriggerType_Background,
        ServicesTriggerType_Exit,
    };

    /**
     * Pause is reported as Background, resume as Resume and destroy as Exit; the other callbacks
     * only log the activity name, and no callback here produces Open.
     */
    final private static class ActivityLifecycleService implements Application.ActivityLifecycleCallbacks
    {
        @Override
        public void onActivityPaused(Activity activity) {
            appDeactivated(ServicesTriggerType.ServicesTriggerType_Background);
            Log.e("", "onActivityPaused:" + activity.getLocalClassName());
        }

        @Override
        public void onActivityResumed(Activity activity) {
            appActivated(ServicesTriggerType.ServicesTriggerType_Resume);
            Log.e("", "onActivityResumed:" + activity.getLocalClassName());
        }

        @Override
        public void onActivityCreated(final Activity activity, Bundle savedInstanceState) {
            Log.e("", "onActivityCreated:" + activity.getLocalClassName());
        }

        /**
         * Unregisters the shared callback from the activity's application, so other activities in
         * the same application no longer report lifecycle events through it.
         */
        @Override
        public void onActivityDestroyed(final Activity activity) {
            appDeactivated(ServicesTriggerType.ServicesTriggerType_Exit);
            if (lifecycleService != null) {
                activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycleService);
            }
            Log.e("", "onActivityDestroyed:" + activity.getLocalClassName());
        }

        @Override
        public void onActivitySaveInstanceState(final Activity activity, final Bundle outState) {
            Log.e("", "onActivitySaveInstanceState:" + activity.getLocalClassName());
        }

        @Override
        public void onActivityStarted(final Activity activity) {
            Log.e("", "onActivityStarted:" + activity.getLocalClassName());
        }

        @Override
        public void onActivityStopped(final Activity activity) {
            Log.e("", "onActivityStopped:" + activity.getLocalClassName());
        }
    }

    /**
     * Posts the first string argument as a UTF-8 JSON body. A 200 status logs success and any
     * other status logs its code. Exceptions are logged and swallowed, and the task returns null
     * in every case.
     */
    protected static final class AsyncPostTask extends AsyncTask<String, Void, Void>
    {
        @Override
        protected Void doInBackground(String... jsonString) {
            final DefaultHttpClient httpClient = new DefaultHttpClient();
            try {
                String hostURL = "https://collector.example/logshedcollector/api/logs/upload/JSON/denali_product_2";
                HttpPost request = new HttpPost(hostURL);

                // Only index 0 is read, so postJSONStatus's call with (jsonString, null, null)
                // builds a three-element array whose two nulls are ignored.
                StringEntity se = new StringEntity(jsonString[0], "UTF-8");
                request.setEntity(se);
                request.setHeader("Accept", "application/json");
                request.setHeader("Content-type", "application/json");

                // Execute HTTP Post Request
                HttpResponse httpResponse = httpClient.execute(request);
                int statusCode = httpResponse.getStatusLine().getStatusCode();
                if (statusCode == 200) {
                    Log.e("HTTP Post", "HTTP post successful");
                } else {
                    Log.e("HTTP Post", String.format("HTTP post error: %d", statusCode));
                }
            } catch (Exception e) {
                Log.d("HTTP Post", "Exception:" + e);
                return null;
            }
            finally {
                // Runs after both the normal and the exception return; a new client is made per
                // task, so shutting down its connection manager releases that task's connections.
                if (httpClient != null && httpClient.getConnectionManager() != null) {
                    httpClient.getConnectionManager().shutdown();
                }
            }
            return null;
        }
    }

    /**
     * Creates a new task per message, since an AsyncTask instance can be executed only once.
     */
    private static void postJSONStatus(String jsonString) {
        AsyncPostTask task = new AsyncPostTask();
        task.execute(jsonString, null,null);
    }

    /**
     * Java assertions are off unless enabled, so by default this body has no effect at runtime.
     */
    private static void appActivated(ServicesTriggerType type) {
        assert(type == ServicesTriggerType.ServicesTriggerType_Open ||
                type == ServicesTriggerType.ServicesTriggerType_Resume);
    }

    private static void appDeactivated(ServicesTriggerType type) {
        assert(type == ServicesTriggerType.ServicesTriggerType_Background ||
                type == ServicesTriggerType.ServicesTriggerType_Exit);
    }

    /**
     * For Background the result has the form
     * {"trigger":"APP_DEACTIVATED","log_context":{...},"event_name":"BACKGROUND"}; if any put or
     * lookup throws, the partial object is dropped and an empty string is returned.
     */
    private static String generateJSONMessage(ServicesTriggerType type) {
        String jsonString = "";
        try {
            final JSONObject logContextDictionary = new JSONObject();

            logContextDictionary.put("os_name", "android");
            // Long display name of the default time zone in the default locale, not its ID.
            logContextDictionary.put("time_zone", TimeZone.getTimeZone(TimeZone.getDefault().getID()).getDisplayName());
            logContextDictionary.put("app_id", application.getPackageName());
            logContextDictionary.put("device_make", Build.MANUFACTURER);
            logContextDictionary.put("ad_id", "TODO");
            logContextDictionary.put("utc_timestamp", System.currentTimeMillis());
            // Reads the device's Settings.Secure.ANDROID_ID through the application's content
            // resolver.
            logContextDictionary.put("log_id", Settings.Secure.getString(application.getContentResolver(), Settings.Secure.ANDROID_ID));
            logContextDictionary.put("os_version", Build.VERSION.RELEASE);
            logContextDictionary.put("device_model", Build.MODEL);
            logContextDictionary.put("reg_vid", "TODO");
            logContextDictionary.put("app_version", mapKitVersion);

            JSONObject baseDictionary = new JSONObject();
            baseDictionary.put("trigger", ServiceTypeToString(type));
            baseDictionary.put("log_context", logContextDictionary);
            baseDictionary.put("event_name", ServiceTypeToEventName(type));

            jsonString = baseDictionary.toString();
        } catch (Exception e) {
            Log.d("JSON object", "Exception:" + e);
        }

        return jsonString;
    }

    /**
     * Maps Background and Exit to APP_DEACTIVATED and Open and Resume to APP_ACTIVATED; every
     * current constant is covered, so UNKNOWN stays only as the initial value, and a null type
     * throws at the switch.
     */
    private static String ServiceTypeToString(ServicesTriggerType type) {
        String stTypeString = "UNKNOWN";
        switch (type) {
            case ServicesTriggerType_Background:
            case ServicesTriggerType_Exit:
                stTypeString = "APP_DEACTIVATED";
                break;

            case ServicesTriggerType_Resume:
            case ServicesTriggerType_Open:
                stTypeString = "APP_ACTIVATED";
                break;
        }

        assert (!stTypeString.equals("UNKNOWN"));
        return stTypeString;
    }

    /**
     * Gives each trigger its own event name, unlike ServiceTypeToString, which merges pairs; for
     * example, Exit gives EXIT while its trigger is APP_DEACTIVATED.
     */
    private static String ServiceTypeToEventName(ServicesTriggerType type) {
        String stEventName = "UNKNOWN";
        switch (type) {
            case ServicesTriggerType_Background:
                stEventName = "BACKGROUND";
                break;
            case ServicesTriggerType_Exit:
                stEventName = "EXIT";
                break;
            case ServicesTriggerType_Resume:
                stEventName = "RESUME";
                break;
            case ServicesTriggerType_Open:
                stEventName = "OPEN";
                break;
        }

        assert (!stEventName.equals("UNKNOWN"));
        return stEventName;
    }
}
