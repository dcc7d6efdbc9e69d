/*
 * Forwards the result of the add-reg-ID-in-membership request to a WebAPIListener, after logging
 * the raw body as JSON.
 */
package com.fenletor.goqueueapp.api

import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class AddRegIdInMemberShipCallback(private val listener: WebAPIListener<JsonObject>) : Callback<JsonObject> {

    override fun onResponse(call: Call<JsonObject>?, response: Response<JsonObject>?) {
        Log.i(CallAPI.TAG, "callAddRegIDInMemberShip response")
        Log.i("RESPONSE", Gson().toJson(response?.body()))
        // The listener gets the body even when the flag is false, so callers can still read the
        // server's reply; success means the flag field exists and is true.
        listener.run(response?.body(), response?.body() != null && response.body()!!.get(CallAPI.KEY_FLAG) != null && response.body()!!.get(CallAPI.KEY_FLAG)!!.asBoolean)
    }

    override fun onFailure(call: Call<JsonObject>?, t: Throwable?) {
        Log.i(CallAPI.TAG, "callAddRegIDInMemberShip failure")
        listener.run(null, false)
    }
}
