/*
 * Holds Google and Facebook sign-in state in companion-level fields shared by the whole process.
 * initGoogleAPI must run before googleSignIn, which does nothing while the client is null; the
 * sign-in result arrives in the fragment's onActivityResult with GOOGLE_SIGNIN_REQUESTCODE.
 * facebookSignIn creates the callback manager that handleCallbackManager later feeds activity
 * results into, and the loginManager set there is what facebookLogout requires. getFBLoginData
 * waits for a profile when none is loaded before notifying the listener.
 */
package com.fenletor.goqueueapp.utils

import android.content.Context
import android.content.Intent
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.util.Log

import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookSdk
import com.facebook.Profile
import com.facebook.ProfileTracker
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.GoogleApiClient
import com.fenletor.goqueueapp.R

/**
 * Initialize & Register Facebook or Google Services
 */
class SocialUtils {
    interface FacebookListener {
        fun run()
    }

    companion object {
        val TYPE_FACEBOOK = "facebook"
        val TYPE_GOOGLE = "google"
        val GOOGLE_SIGNIN_REQUESTCODE = 9001
        /**
         * Shared by all callers and reused once built, since initGoogleAPI only builds it while it
         * is null.
         */
        var googleApiClient: GoogleApiClient? = null

        /**
         * Init Google Sign In API
         */
        fun initGoogleAPI(context: Context, activity: FragmentActivity) {
            if (googleApiClient == null) {
                val clientID = context.getString(R.string.google_client_id)
                val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .requestId()
                        .requestIdToken(clientID)
                        .requestProfile()
                        .build()
                // enableAutoManage ties connecting and disconnecting to the activity's lifecycle;
                // with a null listener, connection failures are not reported here.
                googleApiClient = GoogleApiClient.Builder(context)
                        .enableAutoManage(activity, null)
                        .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                        .build()
            }
        }

        /**
         * SignIn Google
         * First, signOut current user
         */
        fun googleSignIn(fragment: Fragment) {
            if (googleApiClient != null) {
                // Signing out first clears the cached account, so the account picker is shown
                // again instead of the last user being reused.
                if (googleApiClient!!.isConnected) {
                    //unregister the google user
                    Auth.GoogleSignInApi.signOut(googleApiClient)
                }
                val signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient)
                fragment.startActivityForResult(signInIntent, GOOGLE_SIGNIN_REQUESTCODE)
            }
        }

        fun destroyGoogleAPI(activity: FragmentActivity) {
            if (googleApiClient != null) {
                // The client is cleared only when connected; a disconnected client stays stored
                // and is reused by the next initGoogleAPI.
                if (googleApiClient!!.isConnected) {
                    googleApiClient!!.stopAutoManage(activity)
                    googleApiClient!!.disconnect()
                    googleApiClient = null
                }
            }
        }

        var callbackManager: CallbackManager? = null
        var loginManager: LoginManager? = null

        /**
         * SignIn facebook
         */
        fun facebookSignIn(fragment: Fragment,
                           listener: FacebookCallback<LoginResult>) {
            val permissions = ArrayList<String>()
            permissions.add("public_profile")
            permissions.add("email")
            // A new callback manager replaces the previous one on each sign-in, so
            // handleCallbackManager always targets the latest attempt.
            callbackManager = CallbackManager.Factory.create()
            loginManager = LoginManager.getInstance()
            FacebookSdk.sdkInitialize(FacebookSdk.getApplicationContext())
            loginManager!!.logInWithReadPermissions(fragment, permissions)
            loginManager!!.registerCallback(callbackManager, listener)
        }

        /**
         * Get Facebook Login Data
         */
        fun getFBLoginData(listener: FacebookListener) {
            var profileTracker: ProfileTracker? = null
            val profile = Profile.getCurrentProfile()
            if (profile == null) {
                // Tracking starts when the ProfileTracker is constructed; it stops itself after
                // the first profile change and then notifies the listener.
                profileTracker = object : ProfileTracker() {
                    override fun onCurrentProfileChanged(oldProfile: Profile?, currentProfile: Profile) {
                        Log.v("facebook - profile", currentProfile.firstName)
                        profileTracker!!.stopTracking()
                        listener.run()
                    }
                }
            } else {
                listener.run()
            }
        }

        fun facebookLogout() {
            // Requires both an active token and a loginManager from facebookSignIn; otherwise
            // nothing happens.
            if (AccessToken.getCurrentAccessToken() != null && loginManager != null) {
                loginManager!!.logOut()
            }
        }

        fun handleCallbackManager(requestCode: Int, resultCode: Int, data: Intent) {
            // Results are only forwarded once facebookSignIn has created the callback manager;
            // earlier calls are ignored.
            if (callbackManager != null) {
                callbackManager!!.onActivityResult(requestCode, resultCode, data)
            }
        }
    }
}
