/*
 * Stand-in for Firebase Cloud Messaging's receiving service, which is not served here. Firebase starts
 * it and calls onMessageReceived for each push; subclasses override that.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
