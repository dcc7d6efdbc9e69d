/*
 * Turns the response of the email check used while editing the profile into a WebAPIListener call.
 * Any body is run through CallAPI.forceUpdateCodeChecking before the listener is told.
 */
package com.fenletor.goqueueapp.api

import android.util.Log
import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CallVerifyEmailForEditProfileCheckingCallback(internal var listener: WebAPIListener<JsonObject>) : Callback<JsonObject> {

    override fun onResponse(call: Call<JsonObject>?, response: Response<JsonObject>?) {
        Log.i(CallAPI.TAG, "callVerifyEmailForEditProfileChecking response")
        if (response?.body() != null) {
            CallAPI.forceUpdateCodeChecking(response!!.body()!!)
        }
        // The elvis fallback makes a null response or a null body report false, while a present
        // body reports its own KEY_FLAG value.
        listener.run(response?.body(), response?.body()?.get(CallAPI.KEY_FLAG)?.asBoolean ?: false)
    }

    override fun onFailure(call: Call<JsonObject>?, t: Throwable?) {
        Log.i(CallAPI.TAG, "callVerifyEmailForEditProfileChecking failure")
        listener.run(null, false)
    }

}
