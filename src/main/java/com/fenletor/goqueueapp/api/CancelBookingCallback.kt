/*
 * Handles the cancel-booking reply. Any body that comes back is first passed to
 * CallAPI.forceUpdateCodeChecking, then the listener gets the body and whether its flag is true.
 */
package com.fenletor.goqueueapp.api

import android.util.Log
import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class CancelBookingCallback(private val listener: WebAPIListener<JsonObject>) : Callback<JsonObject> {

    override fun onResponse(call: Call<JsonObject>?, response: Response<JsonObject>?) {
        Log.i(CallAPI.TAG, "callCancelBooking response")

        if (response?.body() != null) {
            // Runs before the listener, and on every non-null body whatever its flag.
            CallAPI.forceUpdateCodeChecking(response.body()!!)
        }

        listener.run(response?.body(), response?.body() != null && response.body()!!.get(CallAPI.KEY_FLAG) != null && response.body()!!.get(CallAPI.KEY_FLAG).asBoolean)
    }

    override fun onFailure(call: Call<JsonObject>?, t: Throwable?) {
        Log.i(CallAPI.TAG, "callCancelBooking failure")
        // Network or conversion failures reach the listener as a null body with false.
        listener.run(null, false)
    }
}
