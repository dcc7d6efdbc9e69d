/*
 * Reports the change-password reply to a WebAPIListener after handing any body to
 * CallAPI.forceUpdateCodeChecking.
 */
package com.fenletor.goqueueapp.api

import android.util.Log
import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class ChangePasswordCallback(private val listener: WebAPIListener<JsonObject>) : Callback<JsonObject> {

    override fun onResponse(call: Call<JsonObject>?, response: Response<JsonObject>?) {
        Log.i(CallAPI.TAG, "callChangePassword response")
        if (response?.body() != null) {
            CallAPI.forceUpdateCodeChecking(response.body()!!)
        }
        // A reply with a body but a missing or false flag still passes that body on, with false as
        // the result.
        listener.run(response?.body(), response?.body() != null && response.body()!!.get(CallAPI.KEY_FLAG) != null && response.body()!!.get(CallAPI.KEY_FLAG).asBoolean)
    }

    override fun onFailure(call: Call<JsonObject>?, t: Throwable?) {
        Log.i(CallAPI.TAG, "callChangePassword failure")
        // A failure carries no body, so listeners must handle null.
        listener.run(null, false)
    }
}
