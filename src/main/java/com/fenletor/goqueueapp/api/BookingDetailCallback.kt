/*
 * Handles the booking-detail response: a non-null body is stored through DataCollectionHelper
 * before the listener hears of it, and failures reach the listener as null and false.
 */
package com.fenletor.goqueueapp.api

import android.util.Log

import com.google.gson.JsonObject
import com.fenletor.goqueueapp.core.DataCollectionHelper

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BookingDetailCallback : Callback<JsonObject> {
    private val listener: WebAPIListener<JsonObject>

    constructor(listener: WebAPIListener<JsonObject>) {
        this.listener = listener
    }

    override fun onResponse(call: Call<JsonObject>?, response: Response<JsonObject>?) {
        Log.i(CallAPI.TAG, "callGetBookingDetail response")

        if (response?.body() != null) {
            DataCollectionHelper.setBookingReturnData(response.body()!!)
        }
        // Success comes from the body's KEY_FLAG value, not the HTTP status; a null body or an
        // absent flag yields false.
        listener.run(response?.body(), (response?.body()?.get(CallAPI.KEY_FLAG)?.asBoolean ?: false))
    }

    override fun onFailure(call: Call<JsonObject>?, t: Throwable?) {
        Log.i(CallAPI.TAG, "callGetBookingDetail failure")

        listener.run(null, false)
    }
}
