/*
 * Handles the app start request. From a response with a body, it runs
 * CallAPI.forceUpdateCodeChecking and copies the session id and the booking and queue flags into
 * DataCollectionHelper, then tells the WebAPIListener.
 */
package com.fenletor.goqueueapp.api

import android.util.Log
import com.google.gson.JsonObject
import com.fenletor.goqueueapp.core.DataCollectionHelper
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class InitAppCallback(internal var listener: WebAPIListener<JsonObject>) : Callback<JsonObject> {

    override fun onResponse(call: Call<JsonObject>?, response: Response<JsonObject>?) {
        Log.i(CallAPI.TAG, "initApp response")
        if (response?.body() != null) {
            Log.d("initApp", "" + response.body()!!)
            CallAPI.forceUpdateCodeChecking(response.body()!!)
            // The session id is read from the SID response header, not from the body; if the
            // header is absent, null is stored.
            DataCollectionHelper.sId = response.headers().get("SID")
            // These fields are written only when a body exists, so a failed call leaves the
            // previous values in place.
            DataCollectionHelper.hasBookingStatus = response.body()!!.get("bol_has_booking").asBoolean
            DataCollectionHelper.hasQueueStatus = response.body()!!.get("bol_has_queue").asBoolean
        }
        // Success only reflects that a body was present; no flag in the body is consulted.
        listener.run(response?.body(), response?.body() != null)
    }

    override fun onFailure(call: Call<JsonObject>?, t: Throwable?) {
        Log.i(CallAPI.TAG, "initApp failure")
        listener.run(null, false)
    }

}
