/*
 * Handles a new Firebase Instance ID token. It logs the token, stores it in
 * DataCollectionHelper.regID for other code to read, and, when the token is non-empty, registers
 * it with the backend through CallAPI.callAddRegID. The listener passed to that call has an empty
 * body, so this code treats success and failure the same way.
 */
package com.fenletor.goqueueapp.service

import android.util.Log

import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.FirebaseInstanceIdService
import com.google.gson.JsonObject
import com.fenletor.goqueueapp.api.CallAPI
import com.fenletor.goqueueapp.api.WebAPIListener
import com.fenletor.goqueueapp.core.DataCollectionHelper

class AppFirebaseInstanceIDService : FirebaseInstanceIdService() {
    private val TAG = AppFirebaseInstanceIDService::class.java.simpleName

    override fun onTokenRefresh() {
        // Get updated InstanceID token.
        val refreshedToken = FirebaseInstanceId.getInstance().getToken()
        Log.d(TAG + "REFRESHED TOKEN: ", refreshedToken)

        DataCollectionHelper.regID = refreshedToken

        sendRegistrationToServer(refreshedToken!!)
        if (!refreshedToken.isEmpty()) {
            // The response is ignored
            CallAPI.callAddRegID(WebAPIListener<JsonObject> { _, _ ->
            }, refreshedToken)
        }
    }

    private fun sendRegistrationToServer(token: String) {
    }
}
