/*
 * Handles the booking-history response. A non-null body first goes to
 * CallAPI.forceUpdateCodeChecking, then feeds both the history data list and the status list in
 * DataCollectionHelper, and only after that is the listener called.
 */
package com.fenletor.goqueueapp.api

import android.util.Log

import com.google.gson.JsonObject
import com.fenletor.goqueueapp.core.DataCollectionHelper

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BookingHistoryCallback : Callback<JsonObject> {
    private val listener: WebAPIListener<JsonObject>

    constructor(listener: WebAPIListener<JsonObject>) {
        this.listener = listener
    }

    override fun onResponse(call: Call<JsonObject>?, response: Response<JsonObject>?) {
        Log.i(CallAPI.TAG, "callGetBookingHistory response")

        if (response?.body() != null) {
            CallAPI.forceUpdateCodeChecking(response.body()!!)
            DataCollectionHelper.setBookingHistoryDataList(response.body()!!)
            DataCollectionHelper.setBookingHistoryStatusList(response.body()!!)
        }
        // The listener's flag is the body's KEY_FLAG boolean; an empty body, a missing flag or a
        // network failure all report false.
        listener.run(response?.body(), (response?.body()?.get(CallAPI.KEY_FLAG)?.asBoolean ?: false))
    }

    override fun onFailure(call: Call<JsonObject>?, t: Throwable?) {
        Log.i(CallAPI.TAG, "callGetBookingHistory failure")

        listener.run(null, false)
    }
}
