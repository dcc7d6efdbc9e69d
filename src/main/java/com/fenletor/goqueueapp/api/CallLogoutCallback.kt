/*
 * Handles the logout reply: when a body arrives, the session is cleared locally by nulling mId and
 * the profile, removing the saved profile and clearing notification data.
 */
package com.fenletor.goqueueapp.api

import android.util.Log
import com.google.gson.JsonObject
import com.fenletor.goqueueapp.core.DataCollectionHelper
import com.fenletor.goqueueapp.core.SharedPreferencesHelper
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CallLogoutCallback(val listener: WebAPIListener<JsonObject>): Callback<JsonObject> {

    override fun onResponse(call: Call<JsonObject>?, response: Response<JsonObject>?) {
        Log.i(CallAPI.TAG, "callLogout response")
        if (response?.body() != null) {
            CallAPI.forceUpdateCodeChecking(response.body()!!)
            DataCollectionHelper.mId = null
            DataCollectionHelper.profile = null
            // Putting a null string removes the key from SharedPreferences, so the saved profile
            // is dropped rather than set to empty.
            SharedPreferencesHelper.prefEditor.putString(SharedPreferencesHelper.PREF_PROFILE, null).apply()
            DataCollectionHelper.clearNotificationData()
        }
        listener.run(response?.body(), response?.body() != null)
    }

    override fun onFailure(call: Call<JsonObject>?, t: Throwable?) {
        Log.i(CallAPI.TAG, "callLogout failure")
        listener.run(null, false)
    }
}
