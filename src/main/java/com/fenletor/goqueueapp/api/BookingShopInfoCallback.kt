/*
 * Handles the booking shop-info response: a non-null body passes through
 * CallAPI.forceUpdateCodeChecking and is stored as the shop-info list before the listener runs
 * with the body and its KEY_FLAG value.
 */
package com.fenletor.goqueueapp.api

import android.util.Log

import com.google.gson.JsonObject
import com.fenletor.goqueueapp.core.DataCollectionHelper

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BookingShopInfoCallback : Callback<JsonObject> {
    private val listener: WebAPIListener<JsonObject>

    constructor(listener: WebAPIListener<JsonObject>) {
        this.listener = listener
    }

    override fun onResponse(call: Call<JsonObject>?, response: Response<JsonObject>?) {
        Log.i(CallAPI.TAG, "callGetBookingShopInfo response")

        if (response?.body() != null) {
            CallAPI.forceUpdateCodeChecking(response.body()!!)
            DataCollectionHelper.setBookingShopInfoList(response.body()!!)
        }
        listener.run(response?.body(), (response?.body()?.get(CallAPI.KEY_FLAG)?.asBoolean ?: false))
    }

    /**
     * Transport failures give the listener no body and false, the same result as a response whose
     * body lacks KEY_FLAG.
     */
    override fun onFailure(call: Call<JsonObject>?, t: Throwable?) {
        Log.i(CallAPI.TAG, "callGetBookingShopInfo failure")

        listener.run(null, false)
    }
}
