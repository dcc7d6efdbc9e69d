/*
 * Handles the booking title-list response. It logs the whole body as JSON, then passes a non-null
 * body to CallAPI.forceUpdateCodeChecking and DataCollectionHelper.setBookingTitleList before
 * notifying the listener.
 */
package com.fenletor.goqueueapp.api

import android.util.Log

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.fenletor.goqueueapp.core.DataCollectionHelper

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BookingTitleListCallback : Callback<JsonObject> {
    private val listener: WebAPIListener<JsonObject>

    constructor(listener: WebAPIListener<JsonObject>) {
        this.listener = listener
    }

    override fun onResponse(call: Call<JsonObject>?, response: Response<JsonObject>?) {
        Log.i(CallAPI.TAG, "callGetBookingTitleList response")

        // Gson turns a null body into the text null, so this log line also runs when no body
        // arrived.
        Log.i(CallAPI.TAG, Gson().toJson(response?.body()))

        if (response?.body() != null) {
            CallAPI.forceUpdateCodeChecking(response.body()!!)
            DataCollectionHelper.setBookingTitleList(response.body()!!)
        }
        // The helper has already been given the body by this point, so the listener runs after
        // storage.
        listener.run(response?.body(), (response?.body()?.get(CallAPI.KEY_FLAG)?.asBoolean ?: false))
    }

    override fun onFailure(call: Call<JsonObject>?, t: Throwable?) {
        Log.i(CallAPI.TAG, "callGetBookingTitleList failure")

        listener.run(null, false)
    }
}
