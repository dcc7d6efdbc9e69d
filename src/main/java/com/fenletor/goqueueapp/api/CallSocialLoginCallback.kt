/*
 * Retrofit callback for social login. When a body's flag is true, it records the member id from
 * the MID response header and stores the profile, then reports the flag as the status.
 */
package com.fenletor.goqueueapp.api

import android.util.Log
import com.google.gson.JsonObject
import com.fenletor.goqueueapp.core.DataCollectionHelper
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CallSocialLoginCallback(private val listener : WebAPIListener<JsonObject>)
    : Callback<JsonObject> {
    override fun onResponse (call: Call<JsonObject>?, response: Response<JsonObject>?) {
        Log.i (CallAPI.TAG, "callSocialLogin response")
        if (response?.body() != null) {
            CallAPI.forceUpdateCodeChecking(response.body()!!)
            val flag = response.body()!!.get(CallAPI.KEY_FLAG)
            // A missing flag is tolerated here and treated as a failed login.
            if (flag != null && flag.asBoolean) {
                // CallNecessaryApiLoginListener checks mId before logging in; mId becomes null
                // when the header is absent.
                DataCollectionHelper.mId = response.headers().get("MID")
                DataCollectionHelper.setProfile(response.body()!!)
            }
        }
        listener.run (response?.body(), response?.body()?.get(CallAPI.KEY_FLAG)?.asBoolean ?: false)
    }

    override fun onFailure (call: Call<JsonObject>?, t: Throwable?) {
        Log.i (CallAPI.TAG, "callSocialLogin failure")
        listener.run (null, false)
    }
}
