// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: a plain Service with no push
// connection. Subclasses override onMessageReceived/onNewToken; a test calls them directly with a
// RemoteMessage built from a Bundle.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
