/*
 * Handles the login reply and decides whether the login counts as successful. The body's flag must
 * be true, and the account object must show both a verified email and an active account. Only then
 * are the MID response header and the profile stored in DataCollectionHelper and the notification
 * data cleared.
 */
package com.fenletor.goqueueapp.api

import android.util.Log
import com.google.gson.JsonObject
import com.fenletor.goqueueapp.core.DataCollectionHelper
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CallLoginCallback(val listener: WebAPIListener<JsonObject>): Callback<JsonObject> {

    override fun onResponse(call: Call<JsonObject>?, response: Response<JsonObject>?) {
        Log.i(CallAPI.TAG, "callLogin response")
        if (response?.body() != null) {
            CallAPI.forceUpdateCodeChecking(response?.body()!!)
            // DONE_LOGIN is set for any non-null body, even when the login itself is rejected.
            CallAPI.DONE_LOGIN = true
            var loginSuccess = false
            if (response.body()!!.get(CallAPI.KEY_FLAG).asBoolean) {
                var isEmailVerify = response.body()!!.getAsJsonObject("account").get("str_is_email_verified").asBoolean
                var isActive = response.body()!!.getAsJsonObject("account").get("str_is_active").asBoolean
                if(isEmailVerify && isActive) {
                    loginSuccess = true
                    DataCollectionHelper.mId = response.headers().get("MID")
                    DataCollectionHelper.setProfile(response.body()!!)
                    DataCollectionHelper.clearNotificationData()
                }
            }
            // A rejected login still passes the full body, together with false.
            listener.run(response?.body()!!, loginSuccess)
        } else {
            listener.run(null, false)
        }
    }

    override fun onFailure(call: Call<JsonObject>?, t: Throwable?) {
        listener.run(null, false)
        Log.d(CallAPI.TAG, " callLogin failure")
    }
}
