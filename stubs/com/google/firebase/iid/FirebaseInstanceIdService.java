// Stand-in for the Firebase Instance ID SDK: the service an app extends to hear of token
// refreshes. Subclasses override onTokenRefresh(); it binds to nothing.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
