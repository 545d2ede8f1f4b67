/*
 * Checks under Robolectric how the token refresh service treats the stored registration. With no
 * earlier token it only stores the new one under PROPERTY_REG_ID. With an earlier token it starts
 * McsRegistrationIntentService only when the stored backend name exists in the config file.
 * Default shared preferences carry the state between test and service.
 */
package oracle.cloud.mobile.fcmnotifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MCSFirebaseInstanceIDServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private final MCSFirebaseInstanceIDService service =
            Robolectric.buildService(MCSFirebaseInstanceIDService.class).create().get();

    @Before
    public void setUp() {
        McsRegistrationIntentServiceTest.installPlayServices(app);
    }

    @Test
    public void theFirstTokenIsOnlyStored() {
        service.onTokenRefresh();

        assertEquals(FirebaseInstanceId.getInstance().getToken(), prefs.getString(NotificationsConfig.PROPERTY_REG_ID, null));
        // No service may start when there was no earlier token.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void aLaterTokenRegistersAgainWithTheStoredBackend() {
        // An earlier token and a known backend name stand for a finished registration; commit
        // writes them before the refresh reads them.
        prefs.edit().putString(NotificationsConfig.PROPERTY_REG_ID, "old token")
                .putString(NotificationsConfig.MOBILE_BACKEND_NAME, "FcmTestBackend").commit();

        service.onTokenRefresh();

        assertEquals(McsRegistrationIntentService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void aLaterTokenWithoutAKnownBackendStartsNothing() {
        prefs.edit().putString(NotificationsConfig.PROPERTY_REG_ID, "old token").commit();
        service.onTokenRefresh();

        // The backend name is set only for the second refresh, so one check covers both a missing
        // and an unknown name: getNextStartedService is non-null if either call started a service.
        prefs.edit().putString(NotificationsConfig.MOBILE_BACKEND_NAME, "NoSuchBackend").commit();
        service.onTokenRefresh();

        assertNull(shadowOf(app).getNextStartedService());
    }
}
