/*
 * Turns the response of the email verification check into a WebAPIListener call, running
 * CallAPI.forceUpdateCodeChecking on any body received.
 */
package com.fenletor.goqueueapp.api

import android.util.Log
import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CallVerifyEmailCheckingCallback(internal var listener: WebAPIListener<JsonObject>) : Callback<JsonObject> {

    override fun onResponse(call: Call<JsonObject>?, response: Response<JsonObject>?) {
        Log.i(CallAPI.TAG, "callVerifyEmailChecking response")
        if (response?.body() != null) {
            CallAPI.forceUpdateCodeChecking(response!!.body()!!)
        }
        // Success is the body's KEY_FLAG value, not just the presence of a body, so a body with a
        // false flag reaches the listener as (body, false).
        listener.run(response?.body(), response?.body()?.get(CallAPI.KEY_FLAG)?.asBoolean ?: false)
    }

    override fun onFailure(call: Call<JsonObject>?, t: Throwable?) {
        Log.i(CallAPI.TAG, "callVerifyEmailChecking failure")
        listener.run(null, false)
    }

}
