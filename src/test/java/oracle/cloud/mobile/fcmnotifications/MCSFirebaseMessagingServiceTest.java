/*
 * Feeds RemoteMessages to the messaging service under Robolectric and reads the result from the
 * shadow NotificationManager, which records each posted notification by id. A push with a
 * notification part is posted by the service itself, while a data-only push goes to a subclass's
 * onMessage, which posts through sendMCSCustomNotification. Every posted notification must be on
 * channel mcs_sdk_02, and each must keep its own PendingIntent.
 */
package oracle.cloud.mobile.fcmnotifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class MCSFirebaseMessagingServiceTest {

    /** An app's service: shows each data message with an Intent that opens the app. */
    static class AppMessagingService extends MCSFirebaseMessagingService {
        /**
         * Kept so a test can check that onMessage got the very message passed in.
         */
        RemoteMessage received;

        @Override
        protected void onMessage(RemoteMessage remoteMessage) {
            received = remoteMessage;
            Map<String, String> data = remoteMessage.getData();
            // Body comes before title in this call; the Intent's title extra later tells the two
            // notifications' PendingIntents apart.
            sendMCSCustomNotification(data.get("body"), data.get("title"), this,
                    new Intent(Intent.ACTION_VIEW).putExtra("title", data.get("title")));
        }
    }

    private final ShadowNotificationManager notificationManager = shadowOf((NotificationManager)
            RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));

    @Test
    public void notificationMessagesArePostedWithSequentialIds() {
        MCSFirebaseMessagingService service = Robolectric.buildService(MCSFirebaseMessagingService.class).create().get();

        // An empty data map with a Notification part takes the notification path, so the base
        // service is enough here.
        service.onMessageReceived(new RemoteMessage("sender", Collections.<String, String>emptyMap(),
                new RemoteMessage.Notification("First", "first body")));
        service.onMessageReceived(new RemoteMessage("sender", Collections.<String, String>emptyMap(),
                new RemoteMessage.Notification("Second", "second body")));

        // Ids follow message order: 0 for the first message and 1 for the second.
        assertPosted(0, "First", "first body");
        assertPosted(1, "Second", "second body");
    }

    @Test
    public void dataMessagesGoToTheAppsOnMessage() {
        AppMessagingService service = Robolectric.buildService(AppMessagingService.class).create().get();
        // A null notification part makes this a data-only push.
        RemoteMessage message = new RemoteMessage("sender", Map.of("title", "Sale", "body", "Half price"), null);

        service.onMessageReceived(message);

        assertSame(message, service.received);
        assertNotNull(assertPosted(0, "Sale", "Half price").contentIntent);
    }

    @Test
    public void eachNotificationOpensItsOwnIntent() throws Exception {
        AppMessagingService service = Robolectric.buildService(AppMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage("sender", Map.of("title", "First", "body", "a"), null));
        service.onMessageReceived(new RemoteMessage("sender", Map.of("title", "Second", "body", "b"), null));
        PendingIntent first = assertPosted(0, "First", "a").contentIntent;
        PendingIntent second = assertPosted(1, "Second", "b").contentIntent;

        // Sending the first PendingIntent must leave the second as it was. Had both shared one,
        // the send could cancel it, or its extras could carry the other title.
        first.send();

        assertEquals("Second", shadowOf(second).getSavedIntent().getStringExtra("title"));
        assertFalse(shadowOf(second).isCanceled());
    }

    /**
     * Asserts the title, text and channel of the notification at an id and returns it for further
     * checks.
     */
    private Notification assertPosted(int id, String title, String body) {
        Notification notification = notificationManager.getNotification(id);
        assertEquals(title, notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(body, notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("mcs_sdk_02", notification.getChannelId());
        return notification;
    }
}
