/*
 * Checks that NotificationsConfig takes its values from the FcmTestBackend entry of the app's
 * config file, and that MobileBackendManager refuses a name with no entry.
 */
package oracle.cloud.mobile.fcmnotifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Application;

import oracle.cloud.mobile.exception.ServiceProxyException;
import oracle.cloud.mobile.mobilebackend.MobileBackendManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationsConfigTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void readsTheBackendSettingsFromTheAppConfigFile() throws Exception {
        Notifications notifications = (Notifications) MobileBackendManager.getManager()
                .getMobileBackend(app, "FcmTestBackend").getServiceProxy(Notifications.class);
        // A same-package test can call initConcreteConfig directly even if it stays protected.
        NotificationsConfig config = (NotificationsConfig) notifications.initConcreteConfig();

        assertEquals("FcmTestBackend", config.getBaseConfig().getBackendName());
        assertEquals("http://127.0.0.1:18421", config.getBaseUrl());
        // The login and logout URLs are the base URL with /mobile/platform/users/login or /logout
        // after it.
        assertEquals("http://127.0.0.1:18421/mobile/platform/users/login", config.getLoginURL());
        assertEquals("http://127.0.0.1:18421/mobile/platform/users/logout", config.getLogoutURL());
        assertEquals("http://127.0.0.1:18421/oam/oauth2/tokens", config.getOAuthEndPoint());
        assertEquals("2f1c6b1e-fcm-test-backend", config.getMobileBackendID());
        assertEquals("Basic", config.getAuthType());
    }

    @Test
    public void anUnknownBackendNameFails() {
        // The lookup fails before any backend or proxy is made, since the file has no such entry.
        assertThrows(ServiceProxyException.class,
                () -> MobileBackendManager.getManager().getMobileBackend(app, "NoSuchBackend"));
    }
}
