/*
 * Service proxy that starts FCM push registration for a mobile backend and can delete the device's
 * Firebase instance ID. initialize checks the context and Google Play Services, builds the shared
 * NotificationsConfig once, saves the backend name to default shared preferences, and starts
 * McsRegistrationIntentService, which reads both that name and mConfig. deregisterDevice hands the
 * instance-ID deletion to a background AsyncTask.
 */
package oracle.cloud.mobile.fcmnotifications;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;

import oracle.cloud.mobile.config.IConfig;
import oracle.cloud.mobile.logger.Logger;
import oracle.cloud.mobile.mobilebackend.ServiceProxy;

import org.json.JSONException;
import org.json.JSONObject;

public class Notifications extends ServiceProxy {

    private static final String TAG = Notifications.class.getSimpleName();
    /**
     * Static, so the first instance to initialize fixes the config for all instances.
     * McsRegistrationIntentService reads its base URL. It stays null until an initialize call gets
     * past the Play Services check.
     */
    static NotificationsConfig mConfig;

    /* The Service Proxy needs to be initialized before making any Service Call */
    public boolean initialize(Context ctx) {
        if (ctx == null) {
            Logger.error(TAG, "Context is not valid");
            return false;
        }

        if (!checkPlayServices(ctx)) {
            Logger.error(TAG, "FCM is not available (Google API) for this device");
            return false;
        }

        if (mConfig == null) {
            mConfig = (NotificationsConfig) initConcreteConfig();
        }

        Intent intent = new Intent(ctx, McsRegistrationIntentService.class);

        // update the pref with mobile backend name
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        // Written before the service starts, because the service and MCSFirebaseInstanceIDService
        // read the backend name from these preferences.
        sharedPreferences.edit().putString(NotificationsConfig.MOBILE_BACKEND_NAME, mConfig.getBaseConfig().getBackendName()).apply();
        // True means only that the service was started. The registration outcome arrives later as
        // the REGISTRATION_COMPLETE broadcast.
        ctx.startService(intent);
        return true;
    }

    /**
     * Deregisters the device by deleting its Firebase instance ID in the background.
     */
    public boolean deregisterDevice(Context ctx) {
        try {
            if (null == ctx) {
                Logger.error(TAG, "deregisterDevice(Context), Context is NULL");
                return false;
            }
            // Returns true as soon as the task is queued; the deletion runs later, and its result
            // is only logged.
            new DeregisterFromMCS().execute();
            return true;
        } catch (Exception ex) {
            Logger.error(TAG, ex.getMessage());
        }
        return false;
    }

    private class DeregisterFromMCS extends AsyncTask<Void, Void, String> {
        protected String doInBackground(Void... params) {
            String retMsg = "";
            try {
                // Keep the current token to report it once the instance ID is deleted
                FirebaseInstanceId instanceID = FirebaseInstanceId.getInstance();
                String token = instanceID.getToken();
                // An empty token is logged, but the instance ID is still deleted.
                if (TextUtils.isEmpty(token)) {
                    Logger.error(TAG, "Can`t get a token to unregister");
                }
                // delete the instance ID together with its tokens
                instanceID.deleteInstanceId();
                retMsg = token;
            } catch (Exception ex) {
                Logger.error(TAG, ex.getMessage());
            }

            // Holds the old token on success and an empty string if anything threw; onPostExecute
            // logs the empty case as a missing message.
            return retMsg;
        }

        protected void onPostExecute(String msg) {
            if (TextUtils.isEmpty(msg)) {
                Logger.info(TAG, "Registration message is null");
                return;
            }
            Logger.info(TAG, "unregistered: " + msg);
        }
    }

    /**
     * Gets the current app version
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Check if Google Play services is present on this device.
     */
    private boolean checkPlayServices(Context ctx) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(ctx);
        // Any status other than SUCCESS counts as unavailable, including ones the user could
        // resolve, and no resolution dialog is shown.
        if (resultCode != ConnectionResult.SUCCESS) {
            Logger.info(TAG, "This device does not have Google Play Services APK");
            return false;
        }
        return true;
    }

    @Override
    protected IConfig initConcreteConfig() {
        return new NotificationsConfig(getMobileBackend().getConfig());
    }

    private boolean isBasicAuth() {
        // Case-insensitive, so BASIC and basic both match. It needs mConfig to have been set by
        // initialize.
        return mConfig.getAuthType().equalsIgnoreCase("Basic");
    }

    private static boolean isJSONCompatible(String text) {
        try {
            // True only when the text parses as a JSON object, so a JSON array such as [1] gives
            // false.
            JSONObject json = new JSONObject(text);
        } catch (JSONException ex) {
            return false;
        }
        return true;
    }
}
