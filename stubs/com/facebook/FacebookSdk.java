// Stand-in for the Facebook SDK: holds the application context and the one test account that the
// stand-in sign-in answers with (no Facebook server is contacted).
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    public static final String TEST_USER_ID = "100000000000001";
    public static final String TEST_USER_NAME = "Test User";
    public static final String TEST_USER_FIRST_NAME = "Test";
    public static final String TEST_USER_EMAIL = "test.user@example.com";
    public static final String TEST_ACCESS_TOKEN = "test-facebook-access-token";

    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        if (context != null) {
            Context app = context.getApplicationContext();
            applicationContext = app != null ? app : context;
        }
    }

    /** The running application, else the context given to sdkInitialize. */
    public static synchronized Context getApplicationContext() {
        try {
            Context app = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            if (app != null) {
                return app;
            }
        } catch (ReflectiveOperationException e) {
            // not on Android: fall back to the initialised context
        }
        return applicationContext;
    }
}
