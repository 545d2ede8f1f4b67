/*
 * Registers the device's current Firebase token with the MCS backend and subscribes it to Firebase
 * topics, on the IntentService's worker thread. onHandleIntent reads the token and the backend
 * name that Notifications.initialize saved, posts the token through postToMcs, subscribes to each
 * entry of TOPICS, then records success or failure under SENT_TOKEN_TO_SERVER. The backend name
 * reaches postToMcs through a static field, and the request URL comes from Notifications.mConfig,
 * so Notifications.initialize must have run first. A REGISTRATION_COMPLETE local broadcast follows
 * every run that gets past the null-token check, whether or not registration succeeded.
 */
package oracle.cloud.mobile.fcmnotifications;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

import oracle.cloud.mobile.authorization.AuthorizationAgent;
import oracle.cloud.mobile.exception.ServiceProxyException;
import oracle.cloud.mobile.logger.Logger;
import oracle.cloud.mobile.mobilebackend.MobileBackendManager;
import oracle.cloud.mobile.utils.ModuleList;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class provides two functionalities.
 * It sends the Firebase Instance generated Registration Token to the MCS server, automatically
 * and it subscribes the client to Topics
 */
public class McsRegistrationIntentService extends IntentService {

    private static final String TAG = "McsRegistrationIntentService";
    /**
     * Topic names subscribed after each successful post; the array holds one.
     */
    private static final String[] TOPICS = {"global"};

    private static final Object lock = new Object();
    /**
     * Set by onHandleIntent on each run and read by postToMcs to pick the backend whose
     * authorization agent supplies the request headers.
     */
    private static String mobileBackendName;

    public McsRegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        try {
            String token = FirebaseInstanceId.getInstance().getToken();
            // A null token means Firebase has not issued one yet. The run ends here with no
            // broadcast and SENT_TOKEN_TO_SERVER left as it was.
            if (token == null) {
                Logger.debug(TAG, "firebase token is null, refresh token will execute.");
                return;
            }
            mobileBackendName = sharedPreferences.getString(NotificationsConfig.MOBILE_BACKEND_NAME, null);
            Logger.info(TAG, "FCM Registration Token: " + token);

            // postToMcs throws when the agent is not authorized or has no headers, so the steps
            // below run only after a successful post.
            sendRegistrationToMCSServer(this, token);

            // Subscribe to topic channels
            subscribeTopics();

            // Store whether the generated token has been sent to the server.
            sharedPreferences.edit().putBoolean(NotificationsConfig.SENT_TOKEN_TO_SERVER, true).apply();

        } catch (Exception e) {
            // Any failure from the post or the subscriptions lands here and marks the token as not
            // sent, so the flag is false after a failed run even if an earlier run set it to true.
            Logger.debug(TAG, "Failed to complete token refresh, exception is:" + e.getMessage());
            sharedPreferences.edit().putBoolean(NotificationsConfig.SENT_TOKEN_TO_SERVER, false).apply();
        }

        // Notify listeners that registration has completed.
        Intent registrationComplete = new Intent(NotificationsConfig.REGISTRATION_COMPLETE);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    /**
     * Sends the registration token to the MCS server.
     */
    private void sendRegistrationToMCSServer(Context context, String token) throws IOException, InterruptedException, ServiceProxyException {
        postToMcs(getApplicationContext(), token);
    }

    /**
     * Subscribe to topic channels.
     */
    private void subscribeTopics() throws IOException {

        FirebaseMessaging pubSub = FirebaseMessaging.getInstance();
        // subscribing to global channel
        for (String topic : TOPICS) {
            pubSub.subscribeToTopic(topic);
        }
    }

    /**
     * Posts only when the authorization agent is authorized and has a non-empty header map.
     * Otherwise it logs and throws. Any request failure, and any response without
     * notificationToken, ends as ServiceProxyException.
     */
    private void postToMcs(Context ctx, String token) throws ServiceProxyException {
        // Falls through to the throw at the end when the agent is null, not authorized, or has a
        // null or empty header map. Only a completed request with an accepted response returns
        // normally.
        AuthorizationAgent authAgent = MobileBackendManager.getManager().getMobileBackend(getApplicationContext(),mobileBackendName).getAuthorization();
        if (authAgent != null) {
            if (authAgent.isAuthorized()) {
                // check Headers
                if (authAgent.getHTTPHeaders() != null) {
                    if (authAgent.getHTTPHeaders().size() != 0) {
                        // we have the token
                        Map<String, String> headersMap = authAgent.getHTTPHeaders();
                        // Content-Type is added to the map the agent returned. Every entry, this
                        // one included, is then copied into the Header array sent with the post.
                        headersMap.put("Content-Type", "application/json");
                        Set<Map.Entry<String, String>> entries = headersMap.entrySet();
                        // Tokens are in the Map
                        Header[] tokenHeaders = new Header[entries.size()];
                        int i = 0;
                        for (Map.Entry<String, String> entry : entries) {
                            String key = entry.getKey();
                            String value = entry.getValue();
                            Header header = new BasicHeader(key, value);
                            tokenHeaders[i++] = header;
                        }

                        // A new client is made for each call, and the finally block shuts down its
                        // connection manager on both success and failure.
                        HttpClient httpclient = new DefaultHttpClient();
                        try {
                            HttpPost httppost = new HttpPost(Notifications.mConfig.getBaseUrl() + NotificationsConfig.REGISTER_DEVICE_URL);
                            Logger.debug(TAG, Notifications.mConfig.getBaseUrl() +
                                    NotificationsConfig.REGISTER_DEVICE_URL);
                            // The body looks like {"notificationToken": token,
                            // "notificationProvider": "FCM", "mobileClient": {"id": package name,
                            // "version": "1.0", "platform": "ANDROID"}}.
                            JSONObject obj = new JSONObject();

                            obj.put("notificationToken", token);
                            obj.put("notificationProvider", "FCM");
                            obj.put("mobileClient", getClientDetails(ctx, true));

                            StringEntity data = new StringEntity(obj.toString());
                            httppost.setEntity(data);
                            httppost.setHeaders(tokenHeaders); // set Tokens Headers
                            // Added after setHeaders, because setHeaders replaces any headers
                            // already on the request.
                            httppost.addHeader(ModuleList.getKey(),
                                    ModuleList.getTrackHeaderValue(Notifications.class.getSimpleName()));

                            HttpResponse response = httpclient.execute(httppost);
                            String msg = EntityUtils.toString(response.getEntity());

                            JSONObject responseObj = new JSONObject(msg);
                            // Success is judged only by the response JSON carrying
                            // notificationToken; the HTTP status is not checked. A body that is
                            // not a JSON object throws into the catch below.
                            if (responseObj.has("notificationToken")) {

                            } else {
                                Logger.error(TAG, responseObj.toString());
                                throw new ServiceProxyException("Can`t complete registration to MCS");
                            }
                            return;

                        } catch (Exception ex) {
                            Logger.error(TAG, ex.getMessage());
                            // Every exception in the try is logged and replaced by this one,
                            // including the ServiceProxyException thrown above for a missing
                            // notificationToken, so callers see a single message.
                            throw new ServiceProxyException("Can`t send token to MCS");
                        } finally {
                            httpclient.getConnectionManager().shutdown();
                        }
                    }
                }
            }
        }
        // Reached when any of the authorization checks above fails.
        Logger.debug(TAG, "Device could not be registered with MCS server, USER is not authenticated.");
        throw new ServiceProxyException("USER is not authenticated");
    }

    /**
     * Builds the mobileClient object: the app's package name as id, the platform ANDROID, and the
     * fixed version 1.0 when includeVersion is true. The only caller passes true.
     */
    private JSONObject getClientDetails(Context ctx, boolean includeVersion) throws JSONException {
        JSONObject details = new JSONObject();
        details.put("id", ctx.getPackageName());
        if (includeVersion) {
            details.put("version", "1.0");
        }
        details.put("platform", "ANDROID");

        return details;
    }
}
