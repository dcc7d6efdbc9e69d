/*
 * Passes a non-null booking date reply to CallAPI.forceUpdateCodeChecking and
 * DataCollectionHelper.setBookingAvailableDateList, then calls the listener with the body.
 */
package com.fenletor.goqueueapp.api

import android.util.Log
import com.google.gson.JsonObject
import com.fenletor.goqueueapp.core.DataCollectionHelper
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BookingAvailableDateCallback(private val listener: WebAPIListener<JsonObject>) : Callback<JsonObject?> {

    override fun onResponse(call: Call<JsonObject?>?, response: Response<JsonObject?>?) {
        Log.i(CallAPI.TAG, "callGetBookingAvailableDate response")
        if (response?.body() != null) {
            CallAPI.forceUpdateCodeChecking(response?.body()!!)
            DataCollectionHelper.setBookingAvailableDateList(response.body()!!)
        }
        // Success is KEY_FLAG read as a boolean, or false if the body is null or lacks the key,
        // matching AvailableTimeCallback.
        listener.run(response?.body(), response?.body()?.get(CallAPI.KEY_FLAG)?.run {
            asBoolean
        } ?: false)
    }

    override fun onFailure(call: Call<JsonObject?>?, t: Throwable?) {
        Log.i(CallAPI.TAG, "callGetBookingAvailableDate failure")
        listener.run(null, false)
    }
}
