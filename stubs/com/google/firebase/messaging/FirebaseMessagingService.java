// Stand-in for the Firebase Cloud Messaging SDK: the service an app extends to receive messages.
// Subclasses override onMessageReceived(RemoteMessage); a message is handed to it directly.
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
