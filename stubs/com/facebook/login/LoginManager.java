// Stand-in for the Facebook SDK: Facebook login. logInWithReadPermissions plays the part of the
// login screen: it signs in the one test account (FacebookSdk.TEST_USER_*) and hands the result
// to the fragment's onActivityResult (request code LOGIN_REQUEST_CODE) on the main looper. From
// there the app passes it to its CallbackManager, which makes the current AccessToken and
// Profile and calls the FacebookCallback registered with registerCallback.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;

import java.util.Collection;

public class LoginManager {
    /** Request code of the login result. */
    public static final int LOGIN_REQUEST_CODE = 0xFB01;
    /** Extras of a login result Intent. */
    public static final String EXTRA_ACCESS_TOKEN = "com.facebook.login.ACCESS_TOKEN";
    public static final String EXTRA_USER_ID = "com.facebook.login.USER_ID";

    private static LoginManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void logInWithReadPermissions(final Fragment fragment, Collection<String> permissions) {
        final Intent data = new Intent()
                .putExtra(EXTRA_ACCESS_TOKEN, FacebookSdk.TEST_ACCESS_TOKEN)
                .putExtra(EXTRA_USER_ID, FacebookSdk.TEST_USER_ID);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (fragment.isAdded()) {
                    fragment.onActivityResult(LOGIN_REQUEST_CODE, Activity.RESULT_OK, data);
                }
            }
        });
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(LOGIN_REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                    return true;
                }
                String token = data != null ? data.getStringExtra(EXTRA_ACCESS_TOKEN) : null;
                String userId = data != null ? data.getStringExtra(EXTRA_USER_ID) : null;
                if (resultCode != Activity.RESULT_OK || token == null || userId == null) {
                    callback.onError(new FacebookException("Login failed"));
                    return true;
                }
                AccessToken accessToken = new AccessToken(token, userId);
                AccessToken.setCurrentAccessToken(accessToken);
                if (userId.equals(FacebookSdk.TEST_USER_ID)) {
                    Profile.setCurrentProfile(new Profile(userId, FacebookSdk.TEST_USER_FIRST_NAME, FacebookSdk.TEST_USER_NAME));
                }
                callback.onSuccess(new LoginResult(accessToken));
                return true;
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
