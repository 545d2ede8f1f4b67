/*
 * Keeps the device's MCS registration in step with its Firebase token. When Firebase reports a new
 * token, onTokenRefresh saves it under the registration-ID preference. Unless this is the first
 * token seen, it then looks up the mobile backend name that Notifications.initialize stored and
 * calls initialize again, which starts McsRegistrationIntentService to post the new token.
 */
package oracle.cloud.mobile.fcmnotifications;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import oracle.cloud.mobile.exception.ServiceProxyException;
import oracle.cloud.mobile.logger.Logger;
import oracle.cloud.mobile.mobilebackend.MobileBackendManager;

public class MCSFirebaseInstanceIDService extends FirebaseInstanceIdService {
    private static final String TAG = MCSFirebaseInstanceIDService.class.getSimpleName();
    private static final Object lock = new Object();

    public MCSFirebaseInstanceIDService() {
    }

    public void onTokenRefresh() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Logger.debug(TAG, "Refreshed token: " + refreshedToken);

        try {
            // Once the token is refreshed, make sure the device is registered with MCS
            // using the latest token.
            String oldToken = sharedPreferences.getString(NotificationsConfig.PROPERTY_REG_ID, null);
            // Saved before the first-token check, so the first refresh records a token and every
            // later refresh reaches the re-registration below. The save stands even if those later
            // steps fail.
            sharedPreferences.edit().putString(NotificationsConfig.PROPERTY_REG_ID, refreshedToken).apply();
            if(oldToken == null) {
                Logger.info(TAG, "FCM token generated: "+ refreshedToken);
                // First token: leave the registration to the regular registration process
                Logger.debug(TAG, "Stopping automatic registration of device with MCS server.");
                return;
            }

            String mobileBackendName = sharedPreferences.getString(NotificationsConfig.MOBILE_BACKEND_NAME, null);
            if (mobileBackendName == null) {
                Logger.error(TAG, "Mobile Backend Name is null, Device can not register with MCS server with refreshed FCM token.");
                return;
            }

            // Only ServiceProxyException from this lookup is caught. The boolean that initialize
            // returns, false when the context or Play Services check fails, is ignored.
            Notifications notifications = (Notifications) MobileBackendManager.getManager()
                    .getMobileBackend(this, mobileBackendName).getServiceProxy(Notifications.class);
            notifications.initialize(this);
        }
        catch (ServiceProxyException e) {
            Logger.error(TAG, "Failed to send device id. Device registration not successful.");
        }
    }
}
