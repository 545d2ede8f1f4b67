package oracle.cloud.mobile.fcmnotifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import oracle.cloud.mobile.logger.Logger;

/**
 * Application code calling MCS SDK will have to derive this class to build and deliver to notification
 * as per the application logic
 */
public class MCSFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = MCSFirebaseMessagingService.class.getSimpleName();
    private String receivingId;

    private String deviceToken;

    public MCSFirebaseMessagingService() {
    }

    /**
     * A message with a data map goes to onMessage, which subclasses override. A message with an
     * empty data map is shown from its notification title and body. No intent is passed, so
     * tapping it does nothing.
     */
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Logger.debug(TAG, "Receiving Notification Message From: " + remoteMessage.getFrom());
        if (remoteMessage.getData().size() == 0) {
            // We don't have data in message
            Logger.error(TAG, "No message data payload.");
            sendMCSCustomNotification(
                    remoteMessage.getNotification().getBody(),
                    remoteMessage.getNotification().getTitle(),
                    getApplicationContext(),null);
            return;
        }
        Logger.debug(TAG, "Message data payload: " + remoteMessage.getData());
        this.onMessage(remoteMessage);
    }

    protected void onMessage(RemoteMessage remoteMessage) {
        Map<String, String> map = remoteMessage.getData();
        String title = map.get("title");
        String message = map.get("body");
        Logger.info(TAG, "Default onMessage behavior, do nothing.");
    }

    /**
     * Builds and posts one notification. A null intent gives a notification without a content
     * intent. Each call uses a fresh ID, so earlier notifications stay visible instead of being
     * replaced.
     */
    protected void sendMCSCustomNotification(String messageBody, String title, Context ctx, Intent intent) {
        /*
         * Sequential notification IDs starting at 0, kept in the shared preferences
         * so that the counter survives restarts.
         */
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Example: the first call posts ID 0 and stores 1, and the second posts ID 1. The ++ wraps
        // past Integer.MAX_VALUE to negative IDs.
        int notificationNumber = prefs.getInt("notificationNumber", 0);
        PendingIntent pendingIntent = null;
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The request code is this notification's ID, so each notification gets its own
            // pending intent and extras. FLAG_ONE_SHOT means it can be sent only once.
            pendingIntent = PendingIntent.getActivity(
                    this,
                    notificationNumber,
                    intent,
                    PendingIntent.FLAG_ONE_SHOT);
        }
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = null;

        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Channels exist only from API 26. There a notification must name a channel, or the system
        // does not show it.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(ctx.getApplicationInfo().icon)
                    .setContentTitle(title)
                    .setContentText(messageBody)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri);
        } else {
            String channelID = "mcs_sdk_02";
            String channelName = "mcs_sdk_fcm";
            String channelDescription = "MCS SDK FCM Notification Channel";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(channelID, channelName, importance);
            mChannel.setDescription(channelDescription);
            // Configure the notification channel.
            mChannel.enableLights(true);
            // Sets the notification light color for notifications posted to this
            // channel, if the device supports this feature.
            mChannel.setLightColor(Color.RED);
            // Creating a channel whose ID already exists does not replace its importance or light
            // settings, so repeating this for every notification keeps the first settings.
            mNotifyMgr.createNotificationChannel(mChannel);
            notificationBuilder = new NotificationCompat.Builder(this, channelID)
                    .setSmallIcon(ctx.getApplicationInfo().icon)
                    .setContentTitle(title)
                    .setContentText(messageBody)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri);
        }

        if (intent != null) {
            notificationBuilder.setContentIntent(pendingIntent);
        }
        mNotifyMgr.notify(notificationNumber, notificationBuilder.build());
        // Increment the notification ID counter for next use.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("notificationNumber", ++notificationNumber);
        // commit writes synchronously, so the next ID is persisted before this method returns.
        editor.commit();
    }
}
