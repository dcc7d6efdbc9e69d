// Stand-in for the Firebase Instance ID SDK: hands out one token per install. The token is
// generated once (a random UUID) and kept in the app's SharedPreferences, so it survives restarts.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final String PREFS_NAME = "firebase_instance_id";
    private static final String KEY_TOKEN = "token";

    private static Context fallbackContext;

    private final SharedPreferences preferences;

    private FirebaseInstanceId(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Optional hook: the context to use when the running application cannot be looked up.
     */
    public static synchronized void initialize(Context context) {
        Context app = context.getApplicationContext();
        fallbackContext = app != null ? app : context;
    }

    /** An instance bound to the running application's storage. */
    public static synchronized FirebaseInstanceId getInstance() {
        Context context = currentApplication();
        if (context == null) {
            context = fallbackContext;
        }
        if (context == null) {
            throw new IllegalStateException("No application context: call FirebaseInstanceId.initialize(context) first");
        }
        return new FirebaseInstanceId(context);
    }

    public String getToken() {
        synchronized (FirebaseInstanceId.class) {
            String token = preferences.getString(KEY_TOKEN, null);
            if (token == null) {
                token = UUID.randomUUID().toString();
                preferences.edit().putString(KEY_TOKEN, token).commit();
            }
            return token;
        }
    }

    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
