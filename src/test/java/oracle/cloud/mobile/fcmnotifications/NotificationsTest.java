/*
 * Checks the Notifications proxy of FcmTestBackend: initialize refuses without a context or Play
 * services, and deregisterDevice deletes the Firebase instance ID in the background and logs the
 * old token.
 */
package oracle.cloud.mobile.fcmnotifications;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;

import oracle.cloud.mobile.mobilebackend.MobileBackendManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private Notifications notifications() throws Exception {
        // MobileBackend caches the proxy, so each call returns the same instance.
        return (Notifications) MobileBackendManager.getManager()
                .getMobileBackend(app, "FcmTestBackend").getServiceProxy(Notifications.class);
    }

    @Test
    public void initializeWithoutContextOrPlayServicesStartsNothing() throws Exception {
        assertFalse(notifications().initialize(null));
        // This test installs no Play services package, so the availability check fails.
        assertFalse(notifications().initialize(app));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void deregisterDeletesTheInstanceIdInTheBackground() throws Exception {
        // Running AsyncTask work on the calling thread makes the background deletion happen within
        // deregisterDevice; idling the main looper then runs what was posted back.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        String oldToken = FirebaseInstanceId.getInstance().getToken();

        assertTrue(notifications().deregisterDevice(app));
        shadowOf(Looper.getMainLooper()).idle();

        // Once the ID is deleted the next getToken makes a new token, so it differs from the old
        // one.
        assertNotEquals(oldToken, FirebaseInstanceId.getInstance().getToken());
        assertTrue(ShadowLog.getLogsForTag("Notifications").stream()
                .anyMatch(log -> log.msg.equals("unregistered: " + oldToken)));
        assertFalse(notifications().deregisterDevice(null));
    }
}
