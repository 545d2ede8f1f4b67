/*
 * Runs device registration end to end under Robolectric against a BackendServer on the loopback
 * port that the test config's baseUrl names. Each test signs in, lets Notifications.initialize
 * start McsRegistrationIntentService, runs that intent by hand and drains the main looper. It then
 * reads the outcome from the server's stored registrations and headers, the SENT_TOKEN_TO_SERVER
 * preference, the Firebase topics and REGISTRATION_COMPLETE local broadcasts. A new server is
 * started before and stopped after every test.
 */
package oracle.cloud.mobile.fcmnotifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import backendserver.BackendServer;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.sun.net.httpserver.Headers;

import java.util.ArrayList;
import java.util.List;

import oracle.cloud.mobile.mobilebackend.MobileBackend;
import oracle.cloud.mobile.mobilebackend.MobileBackendManager;
import oracle.cloud.mobile.utils.ModuleList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Registers the device through the module's classes against the stand-in backend server that the
 * test config's baseUrl names.
 */
@RunWith(RobolectricTestRunner.class)
public class McsRegistrationIntentServiceTest {

    static final int SERVER_PORT = 18421;

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private final List<Intent> broadcasts = new ArrayList<>();
    private BackendServer server;

    /** Puts Google Play services on the device, as Notifications.initialize needs. */
    static void installPlayServices(Application app) {
        // GoogleApiAvailability counts Play services as available once a package of this name is
        // installed.
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(playServices);
    }

    @Before
    public void setUp() throws Exception {
        server = new BackendServer(SERVER_PORT);
        server.start();
        installPlayServices(app);
        // Registered before any test step runs, so every REGISTRATION_COMPLETE broadcast is
        // collected.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter(NotificationsConfig.REGISTRATION_COMPLETE));
    }

    @After
    public void tearDown() {
        // Stopping frees the port for the next test's server.
        server.stop();
    }

    /** Signs in and initializes as an app does, then runs the service that initialize started. */
    private void register() throws Exception {
        MobileBackend backend = MobileBackendManager.getManager().getMobileBackend(app, "FcmTestBackend");
        // These credentials must give the Authorization value checked below, Basic
        // amRvZTpzZWNyZXQ=.
        backend.getAuthorization().authenticate("jdoe", "secret");
        assertTrue(((Notifications) backend.getServiceProxy(Notifications.class)).initialize(app));
        // initialize only starts the service; the intent it started is taken from the shadow and
        // run here.
        runService(shadowOf(app).getNextStartedService());
    }

    private void runService(Intent intent) {
        assertEquals(McsRegistrationIntentService.class.getName(), intent.getComponent().getClassName());
        // handleIntent runs the service's onHandleIntent on the test thread.
        Robolectric.buildIntentService(McsRegistrationIntentService.class, intent).create().handleIntent();
        // Local broadcasts are delivered through the main looper, so they arrive only once it is
        // idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void registersTheDeviceTokenWithTheBackend() throws Exception {
        register();

        String token = FirebaseInstanceId.getInstance().getToken();
        // The server keys each registration by its notificationToken, which must be the Firebase
        // token.
        JSONObject registration = server.getRegistrations().get(token);
        assertEquals("FCM", registration.getString("notificationProvider"));
        JSONObject client = registration.getJSONObject("mobileClient");
        assertEquals(app.getPackageName(), client.getString("id"));
        assertEquals("1.0", client.getString("version"));
        assertEquals("ANDROID", client.getString("platform"));
        Headers headers = server.getHeaders(token);
        assertEquals("Basic amRvZTpzZWNyZXQ=", headers.getFirst("Authorization"));
        assertEquals("application/json", headers.getFirst("Content-Type"));
        assertEquals("Android/Notifications", headers.getFirst(ModuleList.getKey()));
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("global"));
        assertTrue(prefs.getBoolean(NotificationsConfig.SENT_TOKEN_TO_SERVER, false));
        // Exactly one REGISTRATION_COMPLETE broadcast per registration.
        assertEquals(1, broadcasts.size());
    }

    @Test
    public void aFailedPostIsStoredAndStillBroadcast() throws Exception {
        // With the server stopped the POST can't connect, so the failure path runs.
        server.stop();

        register();

        // The default true means this passes only if the service stored false.
        assertFalse(prefs.getBoolean(NotificationsConfig.SENT_TOKEN_TO_SERVER, true));
        assertEquals(1, broadcasts.size());
    }

    @Test
    public void aSignedOutUserPostsNothing() {
        // The service takes its backend from this stored name. SignedOutBackend is never
        // authenticated in these tests, so the service meets a signed-out user.
        prefs.edit().putString(NotificationsConfig.MOBILE_BACKEND_NAME, "SignedOutBackend").commit();

        // Nothing has started the service here, so its intent is built directly.
        runService(new Intent(app, McsRegistrationIntentService.class));

        assertTrue(server.getRegistrations().isEmpty());
        // The refusal is seen only in the service's log under this tag.
        assertTrue(ShadowLog.getLogsForTag("McsRegistrationIntentService").stream()
                .anyMatch(log -> log.msg.contains("USER is not authenticated")));
    }
}
